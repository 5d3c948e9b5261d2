/*
 * Names the four URL kinds the app tells apart.
 */
package com.cynebex.DaveNet.enums

enum class UrlType {
    Home,
    Login,
    MyLearning,
    Demo
}
