// Stand-in for the barcode SDK's BarcodePickViewHighlightStyleAsyncProvider: supplies highlight
// styles from the app.
package com.belritra.datacapture.barcode.pick.ui

interface BarcodePickViewHighlightStyleAsyncProvider
