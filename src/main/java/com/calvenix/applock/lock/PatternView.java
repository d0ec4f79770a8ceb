/*
 * Turns a touch gesture into an ordered list of grid cells and draws it. ACTION_DOWN clears and
 * starts a pattern, ACTION_MOVE adds every hit cell plus undrawn cells lying straight in between,
 * and ACTION_UP reports the pattern. The listener hears onPatternStart, then onPatternProgress per
 * cell, then onPatternDetected, and onPatternCleared after a cancel or a delayed clear. Display
 * mode, invisible mode and style change only the drawing. Theme images are decoded lazily in
 * onDraw, scaled to the cell box, and dropped when the view size or style changes.
 */
package com.calvenix.applock.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern grid of the lock screen and of ChangePasswordActivity: size x size dots, drawn in
 * colours (applyTheme) or with theme images (applyPatternStyle / applyCustomStyle). The drawn
 * pattern is reported to the listener and read back as a string through PatternCodec.
 */
public class PatternView extends View {

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        /**
         * The list passed is the view's own live list, which keeps changing as the gesture goes
         * on.
         */
        void onPatternProgress(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    public enum PatternDisplayMode {
        Correct, Wrong
    }

    /** One dot of the grid. */
    public static class Cell {
        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        /**
         * Equality by row and column lets separate instances from of compare equal. The hash is
         * unique while columns stay below 31.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 31 + column;
        }
    }

    private int size = 3;
    private final ArrayList<Cell> pattern = new ArrayList<>();
    /**
     * This size x size grid mirrors pattern, so checking for a used cell is one lookup. setSize
     * and clearPattern replace it whenever size changes or the pattern is cleared.
     */
    private boolean[][] drawn = new boolean[3][3];
    private PatternDisplayMode displayMode = PatternDisplayMode.Correct;
    private PatternListener listener;
    private boolean inProgress;
    private boolean inVisibleMode;
    private boolean tactileFeedback;
    /**
     * This is the latest finger position, used for the trailing line while a pattern is in
     * progress.
     */
    private float lastX = -1, lastY = -1;

    private int normalColor = Color.WHITE;
    private int lineColor = Color.WHITE;
    private int selectedColor = Color.WHITE;
    private int wrongColor = Color.RED;
    private int highlightColor = Color.WHITE;

    // Theme images (file paths); null draws the colours.
    private String[] imagePaths = new String[7];
    /**
     * images holds the scaled bitmaps and loaded marks which indexes were attempted. A failed
     * decode therefore stays null and is not retried on every frame.
     */
    private Bitmap[] images = new Bitmap[7];
    /**
     * These indexes must follow the order of the array built in applyCustomStyle.
     */
    private static final int IMG_NORMAL = 0, IMG_SELECTED = 1, IMG_WRONG = 2, IMG_CIRCLE = 3, IMG_CIRCLE_SELECTED = 4,
            IMG_BACKGROUND = 5, IMG_CUSTOM = 6;
    private boolean[] loaded = new boolean[7];

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();

    /**
     * A delayed clear also puts the display mode back to Correct before it tells the listener.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
            if (listener != null) {
                listener.onPatternCleared();
            }
        }
    };

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Invisible mode draws neither the path nor the selected dots, except in the Wrong mode. */
    public void setInVisibleMode(boolean inVisible) {
        inVisibleMode = inVisible;
        invalidate();
    }

    public void setSize(int size) {
        // Clamped to at least 2. The pattern is dropped without notifying the listener.
        this.size = Math.max(2, size);
        drawn = new boolean[this.size][this.size];
        pattern.clear();
        requestLayout();
        invalidate();
    }

    public void applyTheme(int normal, int line, int selected, int wrong, int highlight) {
        normalColor = normal;
        lineColor = line;
        selectedColor = selected;
        wrongColor = wrong;
        highlightColor = highlight;
        // Empty paths make every image lookup return null, so the colours are drawn.
        imagePaths = new String[7];
        invalidateCache();
    }

    public void applyPatternStyle(String normal, String selected, String wrong, String circle, String circleSelected,
                                  int wrongColor, int highlightColor, String background) {
        applyCustomStyle(normal, selected, wrong, circle, circleSelected, wrongColor, highlightColor, background, null);
    }

    /** As applyPatternStyle; the custom image, when given, is drawn on the selected dots. */
    public void applyCustomStyle(String normal, String selected, String wrong, String circle, String circleSelected,
                                 int wrongColor, int highlightColor, String background, String custom) {
        this.wrongColor = wrongColor;
        this.highlightColor = highlightColor;
        // In styled mode the line follows the highlight colour. The normal and selected colours
        // stay as they were and are used for dots that have no image.
        this.lineColor = highlightColor;
        imagePaths = new String[]{normal, selected, wrong, circle, circleSelected, background, custom};
        invalidateCache();
    }

    /** Drops the scaled images; they are loaded again for the current size on the next draw. */
    public void invalidateCache() {
        recycleImages();
        // A fresh loaded array makes every image decode again on the next draw.
        loaded = new boolean[7];
        invalidate();
    }

    public String getPatternString() {
        return PatternCodec.encode(pattern);
    }

    public void setDisplayMode(PatternDisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Clears the pattern after ms milliseconds and then tells the listener. */
    public void clearAfterDelay(int ms) {
        // An earlier pending clear is removed, so only the latest delay counts.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, ms);
    }

    public void reset() {
        // Unlike the delayed clear, reset does not call onPatternCleared.
        removeCallbacks(clearRunnable);
        clearPattern();
    }

    public void release() {
        removeCallbacks(clearRunnable);
        // After release, images are recycled while loaded stays true, so lookups return null and
        // colours are drawn until invalidateCache runs.
        listener = null;
        recycleImages();
    }

    private void clearPattern() {
        pattern.clear();
        drawn = new boolean[size][size];
        displayMode = PatternDisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    private void recycleImages() {
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                images[i].recycle();
                images[i] = null;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Square: the smaller side, or the other side when one is unspecified.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? h : Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The images are scaled to sizes derived from the view, so a new size requires new
        // scaling.
        invalidateCache();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) size;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) size;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The cell whose centre lies within 0.35 of a cell of the point, or null. */
    private Cell cellAt(float x, float y) {
        // For a 900px-wide view with size 3, each cell is 300px wide. A touch at x=420 falls in
        // column 1, 30px from the centre at 450, inside the 105px radius. A touch at x=340 is
        // 110px away and misses, so gaps between dots select nothing.
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row >= size || column < 0 || column >= size) {
            return null;
        }
        float dx = x - centerX(column), dy = y - centerY(row);
        float r = Math.min(cellWidth(), cellHeight()) * 0.35f;
        return dx * dx + dy * dy <= r * r ? Cell.of(row, column) : null;
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            listener.onPatternProgress(pattern);
        }
    }

    /** Adds the hit cell, and first any undrawn cells lying straight between it and the last one. */
    private void detectAndAddHit(float x, float y) {
        Cell hit = cellAt(x, y);
        // A hit on a cell that is already drawn is ignored, so each cell appears at most once.
        if (hit == null || drawn[hit.row][hit.column]) {
            return;
        }
        if (pattern.isEmpty()) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        } else {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = hit.row - last.row, dc = hit.column - last.column;
            // The gcd is the number of equal grid steps between the two cells. From (0,0) to (2,2)
            // it is 2, which adds (1,1), and from (0,0) to (0,2) it adds (0,1). From (0,0) to
            // (2,1) it is 1, so the move skips nothing. Dividing dr and dc by steps is exact
            // because steps divides both.
            int steps = gcd(Math.abs(dr), Math.abs(dc));
            for (int i = 1; i < steps; i++) {
                int r = last.row + dr / steps * i, c = last.column + dc / steps * i;
                if (!drawn[r][c]) {
                    // Intermediate cells are added before the hit cell, each with its own haptic
                    // pulse and progress callback.
                    addCell(Cell.of(r, c));
                }
            }
        }
        addCell(hit);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending delayed clear and starts over without calling
                // onPatternCleared.
                removeCallbacks(clearRunnable);
                clearPattern();
                lastX = event.getX();
                lastY = event.getY();
                detectAndAddHit(lastX, lastY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical samples are checked too, so a fast swipe does not skip cells between
                // events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lastX = event.getX();
                lastY = event.getY();
                detectAndAddHit(lastX, lastY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cell drawn reports nothing. The pattern is not cleared here and
                // stays until the next touch, reset or clearAfterDelay.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(pattern);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    private Bitmap image(int index, int w, int h) {
        if (imagePaths[index] == null) {
            return null;
        }
        // loaded is set before decoding, so an unreadable file is tried only once per cache cycle.
        if (!loaded[index]) {
            loaded[index] = true;
            Bitmap b = BitmapFactory.decodeFile(imagePaths[index]);
            images[index] = b == null ? null : Bitmap.createScaledBitmap(b, Math.max(1, w), Math.max(1, h), true);
        }
        return images[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth(), ch = cellHeight();
        float cell = Math.min(cw, ch);
        // Images and rings fit a square box of 70% of the smaller cell side.
        int box = (int) (cell * 0.7f);
        boolean wrong = displayMode == PatternDisplayMode.Wrong;
        // Invisible mode hides the path and the selected dots unless the Wrong mode is shown.
        boolean showSelection = !inVisibleMode || wrong;

        // The background is scaled to the whole view, padding included.
        Bitmap background = image(IMG_BACKGROUND, getWidth(), getHeight());
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }

        if (showSelection && !pattern.isEmpty()) {
            pathPaint.setColor(wrong ? wrongColor : lineColor);
            pathPaint.setStrokeWidth(cell * 0.08f);
            Cell prev = pattern.get(0);
            for (int i = 1; i < pattern.size(); i++) {
                Cell c = pattern.get(i);
                canvas.drawLine(centerX(prev.column), centerY(prev.row), centerX(c.column), centerY(c.row), pathPaint);
                prev = c;
            }
            if (inProgress) {
                // While the finger is down, a last segment runs from the newest cell to the
                // finger.
                canvas.drawLine(centerX(prev.column), centerY(prev.row), lastX, lastY, pathPaint);
            }
        }

        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                boolean selected = showSelection && drawn[r][c];
                float x = centerX(c), y = centerY(r);
                rect.set((int) (x - box / 2), (int) (y - box / 2), (int) (x + box / 2), (int) (y + box / 2));
                // A selected cell uses the wrong ring in Wrong mode and the selected ring
                // otherwise. The custom image, when present, replaces the button image on selected
                // cells.
                Bitmap ring = image(selected ? (wrong ? IMG_WRONG : IMG_CIRCLE_SELECTED) : IMG_CIRCLE, box, box);
                Bitmap custom = selected ? image(IMG_CUSTOM, box, box) : null;
                Bitmap button = custom != null ? custom : image(selected ? IMG_SELECTED : IMG_NORMAL, box, box);
                // If the cell has any image, the colour drawing is skipped for that cell entirely.
                if (ring != null || button != null) {
                    if (ring != null) canvas.drawBitmap(ring, null, rect, null);
                    if (button != null) canvas.drawBitmap(button, null, rect, null);
                    continue;
                }
                // The colour fallback gives a selected dot an outer ring of radius 0.3 cell and a
                // dot of 0.12 cell, against 0.08 cell for an unselected dot.
                if (selected) {
                    ringPaint.setColor(wrong ? wrongColor : highlightColor);
                    ringPaint.setStrokeWidth(cell * 0.04f);
                    canvas.drawCircle(x, y, cell * 0.3f, ringPaint);
                }
                dotPaint.setColor(selected ? (wrong ? wrongColor : selectedColor) : normalColor);
                canvas.drawCircle(x, y, cell * (selected ? 0.12f : 0.08f), dotPaint);
            }
        }
    }
}
