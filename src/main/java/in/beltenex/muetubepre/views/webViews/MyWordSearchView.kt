/*
 * Draws a letter grid as a square custom View and lets the user drag a straight line across it to
 * select a word. setLetters stores the rows and builds a Cell per letter with pixel bounds, and
 * onSizeChanged rebuilds those cells once the width is known. setWords supplies the list to match
 * against. Touch events move a start and end cell, and onDraw paints the grid lines, the letters,
 * a round-capped stroke for the current drag and one for each found Word. On release, the letters
 * along the line are compared with the list; a match notifies the listener and marks that Word
 * found.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.MotionEventCompat
import wordsearch.view.model.Word
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour
import kotlin.math.abs

@Suppress("MemberVisibilityCanBePrivate", "unused")
class MyWordSearchView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs) {

    /**
     * Rows as given to setLetters; buildGrid reads letters[r][c], so every row must be at least as
     * long as the first.
     */
    private val letters = ArrayList<CharArray>()
    private val words = ArrayList<Word>()
    /**
     * Counts matches made by checkWord; setWords does not reset it.
     */
    private var foundCount: Int = 0

    /**
     * Indexed [row][column] and refilled by buildGrid; after a build every slot holds a Cell,
     * which is what the !! reads elsewhere depend on.
     */
    private val cells = ArrayList<Array<Cell?>>()

    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectionPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var rowCount = 0
    private var columnCount = 0
    /**
     * Holds the w passed to onSizeChanged and shadows View.getWidth inside this class; cellSize is
     * derived from it in buildGrid.
     */
    private var width = 0
    private var cellSize = 0

    /**
     * Ends of the drag in progress; both are null outside a drag and are cleared on ACTION_UP.
     */
    private var startCell: Cell? = null
    private var endCell: Cell? = null

    private var typeface: Typeface? = null

    private var onWordSearchedListener: OnWordSearchedListener? = null

    init {

        initPaints()

    }

    /**
     * Linear scan that returns the first cell whose Rect contains the truncated point, or null
     * outside the grid. Rect.contains excludes the right and bottom edges, so a point on a shared
     * border belongs to the cell to its right or below.
     */
    private fun findCellAt(x: Float, y: Float): Cell? {

        for (i in 0 until rowCount) {

            for (j in 0 until columnCount) {

                val cell = cells[i][j]

                if (cell!!.bounds.contains(x.toInt(), y.toInt())) {

                    return cells[i][j]

                }

            }

        }

        return null

    }

    /**
     * Reads letters in grid order rather than drag order, so a backward drag yields the same
     * string as a forward one. A null end gives an empty string. The diagonal branch steps by row
     * count only, so it depends on the pair already passing isStraightLine.
     */
    private fun buildWord(startCell: Cell?, endCell: Cell?): String {

        var word = ""

        if (startCell != null && endCell != null) {

            var start = startCell

            var end = endCell

            if (start.row == end.row) {

                val firstLetterPosition =
                    if (start.column < end.column) start.column else end.column
                // Example: columns 4 and 1 give first position 1 and length 4, reading columns 1
                // to 4 left to right.
                val length = abs(start.column - end.column) + 1

                for (c in 0 until length) {

                    word += cells[start.row][c + firstLetterPosition]!!.letter

                }

            } else if (start.column == end.column) {

                val firstLetterPosition = if (start.row < end.row) start.row else end.row

                val length = abs(start.row - end.row) + 1

                for (r in 0 until length) {

                    word += cells[r + firstLetterPosition][end.column]!!.letter

                }

            } else {

                // Diagonal: walk downwards from the upper cell
                if (start.row > end.row) {

                    val temp = start
                    start = end
                    end = temp

                }

                val length = abs(start.row - end.row) + 1

                for (i in 0 until length) {

                    // Each step down one row moves the column one step toward end.column: start
                    // (1,3) and end (4,0) read (1,3), (2,2), (3,1), (4,0).
                    val columnOffset = if (start.column < end.column) {
                        i
                    } else {
                        -i
                    }

                    word += cells[start.row + i][start.column + columnOffset]!!.letter

                }

            }

        }

        return word

    }

    /**
     * Exact, case-sensitive comparison against each Word's text. Only the first matching entry is
     * reported and marked; a Word already found is matched again and foundCount still rises.
     */
    private fun checkWord(word: String) {

        for (candidate in words) {

            if (candidate.word != null && candidate.word == word) {

                onWordSearchedListener?.onWordSearched(word)

                candidate.isFound = true
                foundCount++

                break

            }

        }

    }

    /**
     * Runs from init, while typeface is still null, so the let does nothing here; setTypeface
     * applies a typeface later.
     */
    private fun initPaints() {

        textPaint.isSubpixelText = true
        textPaint.color = App.AppContext.resources.getColour(R.color.colorWhite)
        textPaint.textSize = FunctionHelper.dpToPx(18F)
        textPaint.textAlign = Paint.Align.LEFT
        typeface?.let { textPaint.typeface = it }

        selectionPaint.style = Paint.Style.STROKE
        // A fixed 110-pixel round-capped stroke draws selections as a pill shape; its width does
        // not follow cellSize.
        selectionPaint.strokeWidth = 110F
        selectionPaint.strokeCap = Paint.Cap.ROUND

        selectionPaint.color =
            App.AppContext.resources.getColour(R.color.colorTransparentGrey)

        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = 4F
        gridPaint.strokeCap = Paint.Cap.SQUARE

        gridPaint.color = App.AppContext.resources.getColour(R.color.colorGrey)

    }

    /**
     * Does nothing until both counts are positive; otherwise it replaces every Cell with a square
     * Rect laid out from the top-left corner.
     */
    private fun buildGrid() {

        if (rowCount > 0 && columnCount > 0) {

            cells.clear()

            val newCells = Array(rowCount) { arrayOfNulls<Cell>(columnCount) }

            cells.addAll(newCells)

            // Cells are sized from rowCount alone: width 1080 with 10 rows gives 108-pixel cells,
            // so the grid spans columnCount times 108 across.
            cellSize = width / rowCount

            for (r in 0 until rowCount) {

                for (c in 0 until columnCount) {

                    cells[r]!![c] = Cell(
                        Rect(
                            c * cellSize,
                            r * cellSize,
                            (c + 1) * cellSize,
                            (r + 1) * cellSize
                        ),
                        letters[r][c],
                        r,
                        c
                    )

                }

            }

        }

    }

    /**
     * True for horizontal, vertical or 45-degree diagonal pairs, and for a cell paired with
     * itself. For example, (0,0) to (3,3) passes and (0,0) to (2,3) does not.
     */
    private fun isStraightLine(startCell: Cell, endCell: Cell): Boolean {

        return abs(startCell.row - endCell.row) == abs(startCell.column - endCell.column)
                || startCell.row == endCell.row
                || startCell.column == endCell.column

    }

    fun setLetters(newLetters: Array<CharArray>) {

        letters.clear()
        letters.addAll(newLetters)

        rowCount = newLetters.size
        // The column count comes from the first row, so an empty array throws here.
        columnCount = newLetters[0].size

        buildGrid()
        invalidate()

    }

    fun setOnWordSearchedListener(onWordSearchedListener: OnWordSearchedListener) {

        this.onWordSearchedListener = onWordSearchedListener

    }

    fun setTypeface(typeface: Typeface?) {

        this.typeface = typeface
        textPaint.typeface = typeface
        invalidate()

    }

    /**
     * Replaces the match list without invalidating, so found strokes from the new list appear on
     * the next redraw.
     */
    fun setWords(newWords: Array<Word>) {

        words.clear()
        words.addAll(newWords)

    }

    /**
     * Uses the offered size for both EXACTLY and AT_MOST, and falls back to 100 pixels only when
     * the parent imposes no limit.
     */
    private fun measureDimension(measureSpec: Int): Int {

        val mode = View.MeasureSpec.getMode(measureSpec)
        val size = View.MeasureSpec.getSize(measureSpec)

        return if (mode == View.MeasureSpec.UNSPECIFIED) 100 else size

    }

    override fun onDraw(canvas: Canvas) {

        if (rowCount > 0 && columnCount > 0) {

            // Lines go at the bottom edge of every row but the last, so there is no outer border;
            // the column loop below does the same with right edges.
            for (row in 0 until rowCount - 1) {

                canvas.drawLine(
                    0f,
                    cells[row][0]!!.bounds.bottom.toFloat(),
                    width.toFloat(),
                    cells[row][0]!!.bounds.bottom.toFloat(),
                    gridPaint
                )

            }

            for (column in 0 until columnCount - 1) {

                canvas.drawLine(
                    cells[0][column]!!.bounds.right.toFloat(),
                    cells[0][0]!!.bounds.top.toFloat(),
                    cells[0][column]!!.bounds.right.toFloat(),
                    cells[rowCount - 1][0]!!.bounds.bottom.toFloat(),
                    gridPaint
                )

            }

            for (row in 0 until rowCount) {

                for (column in 0 until columnCount) {

                    val text = cells[row][column]!!.letter.toString()

                    val bounds = Rect()

                    textPaint.getTextBounds(text, 0, 1, bounds)

                    // measureText gives the advance width for horizontal centring, and
                    // getTextBounds above gives the ink height for vertical placement.
                    val x =
                        cells[row][column]!!.bounds.centerX() - (textPaint.measureText(text) / 2)
                    // Adding half the ink height (integer division) to the cell centre places the
                    // baseline so the glyph sits roughly centred.
                    val y = cells[row][column]!!.bounds.centerY().toFloat() + ((bounds.height()) / 2)

                    canvas.drawText(text, x, y, textPaint)

                }

            }

            val start = startCell
            val end = endCell

            if (start != null && end != null) {

                if (isStraightLine(start, end)) {

                    val startX = start.bounds.centerX()
                    val startY = start.bounds.centerY()

                    // The one-pixel offset keeps the line non-zero in length even when start and
                    // end are the same cell.
                    val endX = end.bounds.centerX() + 1
                    val endY = end.bounds.centerY()

                    canvas.drawLine(
                        startX.toFloat(),
                        startY.toFloat(),
                        endX.toFloat(),
                        endY.toFloat(),
                        selectionPaint
                    )

                }

            }

            // Every found Word is stroked on each draw from its stored indices, independent of the
            // current drag; indices outside the current grid throw.
            for (word in words) {

                if (word.isFound) {

                    // Found words are drawn from their stored start and end cells, indexed
                    // [row][column].
                    val startX = cells[word.startRow][word.startCol]!!.bounds.centerX()
                    val startY = cells[word.startRow][word.startCol]!!.bounds.centerY()

                    val endX = cells[word.endRow][word.endCol]!!.bounds.centerX() + 1
                    val endY = cells[word.endRow][word.endCol]!!.bounds.centerY()

                    canvas.drawLine(
                        startX.toFloat(),
                        startY.toFloat(),
                        endX.toFloat(),
                        endY.toFloat(),
                        selectionPaint
                    )

                }

            }

        }

    }

    /**
     * Forces a square by taking the smaller offered size: for example, 1080 wide by 1500 tall
     * measures 1080 by 1080.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val width = measureDimension(widthMeasureSpec)
        val height = measureDimension(heightMeasureSpec)

        val finalDimension = minOf(width, height)

        setMeasuredDimension(finalDimension, finalDimension)

    }

    /**
     * Only w is stored, and buildGrid derives every cell's bounds from it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        width = w
        buildGrid()

    }

    /**
     * Reads the coordinates of the pointer that caused the event. DOWN anchors both ends on the
     * touched cell. MOVE shifts the end only to cells in a straight line from the start, so bent
     * or off-grid moves keep the last valid end. UP builds and checks the word and then clears the
     * selection.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        val pointerIndex = MotionEventCompat.getActionIndex(event)
        val x = MotionEventCompat.getX(event, pointerIndex)
        val y = MotionEventCompat.getY(event, pointerIndex)

        // Because the raw action is compared, secondary-pointer events match no branch and simply
        // return true.
        if (event.action == MotionEvent.ACTION_DOWN) {

            // A DOWN outside every cell leaves startCell null, so later MOVE events change nothing
            // and UP builds an empty string.
            startCell = findCellAt(x, y)
            endCell = startCell

            invalidate()

        } else if (event.action == MotionEvent.ACTION_MOVE) {

            val cell = findCellAt(x, y)

            val start = startCell
            val end = cell

            if (start != null && end != null) {

                if (isStraightLine(start, end)) {

                    endCell = cell
                    invalidate()

                }

            }

        } else if (event.action == MotionEvent.ACTION_UP) {

            val word = buildWord(startCell, endCell)

            checkWord(word)

            startCell = null
            endCell = null

            invalidate()

            // UP returns false, and every other event returns true; returning true for DOWN keeps
            // later MOVE and UP events coming to this view.
            return false

        }

        return true

    }

    /**
     * Pairs a letter with its pixel bounds and grid position; buildGrid creates one for each slot.
     */
    private class Cell(val bounds: Rect, val letter: Char, val row: Int, val column: Int)

    interface OnWordSearchedListener {

        /**
         * Called from checkWord during ACTION_UP with the matched text.
         */
        fun onWordSearched(word: String)

    }

}
