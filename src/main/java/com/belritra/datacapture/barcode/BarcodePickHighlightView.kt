/*
 * A full-size overlay that draws pick highlights over a DataCaptureView and hands touches to a
 * touch handler. Track updates go through putHighlight, which maps the track's quadrilateral,
 * builds shape, tap-area and bounding-box paths, and stores them in drawingData keyed by track id;
 * onDraw then paints every stored entry. Updates and removals are ignored while drawing is
 * inactive, so startDrawing or resumeDrawing must be called first, and stopDrawing clears stored
 * highlights. The default touch handler is built around the same drawingData map.
 */
package com.belritra.datacapture.barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickHighlightDrawer
import com.belritra.datacapture.barcode.internal.module.tracking.capture.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.Dot
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.DotWithIcons
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.Rectangular
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.RectangularWithIcons
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.boundingBox
import com.belritra.datacapture.core.internal.sdk.common.geometry.getCenter
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp
import com.belritra.datacapture.core.ui.DataCaptureView

class BarcodePickHighlightView(
    container: DataCaptureView,
    onTrackTap: (TrackedObject) -> Unit,
    highlightStyle: BarcodePickViewHighlightStyle,
    private val quadrilateralMapper: (Quadrilateral) -> Quadrilateral,
    private val showTapHighlight: Boolean,
    styleInsetDp: Float,
    iconSizeDp: Float,
    paddingDp: Float,
    private val elementsProvider: HighlightElementsProvider,
    private val drawingData: MutableMap<Int, TrackedHighlight> = mutableMapOf(),
    private val touchEventHandler: TouchHandler = DefaultHighlightElementsProvider(
        HighlightMapLookup(drawingData), QuadrilateralMapperWrapper(onTrackTap)
    ),
    private val tapPaint: Paint = HighlightPaints.getTapPaint(),
    private val boundingBoxPaint: Paint = HighlightPaints.getBoundingBoxPaint(),
) : FrameLayout(container.context), BarcodePickHighlightDrawer {

    /**
     * Gates every update, removal and draw; it starts false, so nothing appears until startDrawing
     * or resumeDrawing runs.
     */
    private var drawingActive = false

    /**
     * Mutable so setHighlightStyle can swap it; the new style only affects highlights put
     * afterwards, because stored paths are not rebuilt.
     */
    private var highlightStyle: BarcodePickViewHighlightStyle = highlightStyle

    /**
     * Converted once from dp to pixels at construction.
     */
    private val styleInset = pxFromDp(styleInsetDp)
    private val iconSize = pxFromDp(iconSizeDp)
    private val padding = pxFromDp(paddingDp)

    init {
        // The view attaches itself to the container at match-parent size, so the overlay covers
        // the whole capture view.
        container.addView(
            this,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // bringToFront plus a 4dp elevation keep the overlay above sibling views.
        bringToFront()
        this.elevation = pxFromDp(4f)
        // ViewGroups skip onDraw by default; clearing this flag is what makes onDraw run.
        setWillNotDraw(false)
        isClickable = true
    }

    override fun setHighlightStyle(highlightStyle: BarcodePickViewHighlightStyle) {
        this.highlightStyle = highlightStyle
    }

    /**
     * Same body as updateHighlightTrack: overwrites the entry for the track id and requests a
     * redraw.
     */
    override fun updateHighlight(track: TrackedObject, pickState: BarcodePickState) {
        if (drawingActive) {
            putHighlight(track, pickState)
            invalidate()
        }
    }

    /**
     * Clears every stored highlight as well as deactivating, so a later start begins empty;
     * resumeDrawing has the same body as startDrawing and restores nothing.
     */
    fun stopDrawing() {
        drawingActive = false
        drawingData.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawingActive) {
            // Per highlight: tap area and bounding box when showTapHighlight is set, then the
            // shape's fill and stroke, then the icon on top.
            drawingData.values.forEach { highlighted ->
                if (showTapHighlight) {
                    canvas.drawPath(highlighted.tapArea.path, tapPaint)
                    canvas.drawPath(highlighted.boundingBox.path, boundingBoxPaint)
                }
                // An entry with a null strokeStyle draws no shape but may still draw its icon.
                highlighted.strokeStyle?.let { stroke ->
                    canvas.drawPath(highlighted.shape.path, stroke.fillPaint)
                    canvas.drawPath(highlighted.shape.path, stroke.strokePaint)
                }
                highlighted.icon?.let { icon ->
                    // The icon is centred on the barcode's bounding box.
                    val center = highlighted.boundingBox.quadrilateral.getCenter()
                    // Example: iconSize 48 px and center (100, 200) give bounds (76, 176, 124,
                    // 224); toInt truncates fractional edges.
                    icon.setBounds(
                        (center.x - iconSize / 2).toInt(),
                        (center.y - iconSize / 2).toInt(),
                        (center.x + iconSize / 2).toInt(),
                        (center.y + iconSize / 2).toInt()
                    )
                    icon.draw(canvas)
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch event is delegated, and the handler's return value decides whether this view
        // keeps receiving the gesture.
        return touchEventHandler.handleTouch(event)
    }

    override fun updateHighlightTrack(track: TrackedObject, pickState: BarcodePickState) {
        if (drawingActive) {
            putHighlight(track, pickState)
            invalidate()
        }
    }

    private fun putHighlight(track: TrackedObject, state: BarcodePickState) {
        val elements = elementsProvider.elementsFor(track.data, state)
        // All geometry below is derived from the mapped location, not the raw track location.
        val mapped = quadrilateralMapper(track.location)
        // Example: padding 8 px and iconSize 48 px call expand with 2*8+48 = 64 px, leaving room
        // for the icon inside the shape.
        val shapeBox = mapped.expand(2 * padding + iconSize)
        // Taken from the unexpanded mapped quad, so the icon centred on it sits on the barcode
        // itself.
        val boundingBox = mapped.boundingBox()
        // The tap area starts from the expanded shape and is adjusted per style by styleInset.
        val tapAreaQuad = shapeBox.expandForStyle(highlightStyle, styleInset)
        // Keyed by track id, so a repeated update for the same track replaces its previous entry.
        drawingData[track.id] = TrackedHighlight(
            strokeStyle = elements.style.forStyle(),
            shape = when (highlightStyle) {
                is Rectangular,
                is RectangularWithIcons -> QuadrilateralPath(shapeBox)
                is Dot,
                is DotWithIcons -> when (state) {
                    // Dot styles draw a DotPath for TO_PICK and PICKED and an IgnoredDotPath for
                    // IGNORE and UNKNOWN.
                    BarcodePickState.TO_PICK,
                    BarcodePickState.PICKED -> DotPath(shapeBox)
                    BarcodePickState.IGNORE,
                    BarcodePickState.UNKNOWN -> IgnoredDotPath(shapeBox)
                }
            },
            tapArea = QuadrilateralPath(tapAreaQuad),
            boundingBox = QuadrilateralPath(boundingBox),
            track = track,
            icon = elements.icon.toDrawable(context)
        )
    }

    fun startDrawing() {
        drawingActive = true
        invalidate()
    }

    override fun removeHighlight(id: Int) {
        if (drawingActive) {
            drawingData.remove(id)
            invalidate()
        }
    }

    fun resumeDrawing() {
        drawingActive = true
        invalidate()
    }

    /**
     * Paints for the tap overlay: a red filled tap area and a green 2dp bounding-box outline.
     * Being in an object, one instance of each serves every view, so mutating a returned Paint
     * affects all of them.
     */
    private object HighlightPaints {
        private val tapPaint = Paint().apply {
            isAntiAlias = true
            color = Color.RED.toPaintColor()
            style = Paint.Style.FILL_AND_STROKE
        }

        private val boundingBoxPaint = Paint().apply {
            isAntiAlias = true
            color = Color.GREEN.toPaintColor()
            style = Paint.Style.STROKE
            strokeWidth = pxFromDp(2f)
        }

        fun getTapPaint(): Paint = tapPaint

        fun getBoundingBoxPaint(): Paint = boundingBoxPaint
    }
}
