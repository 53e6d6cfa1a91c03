package com.calvazo.mhbsdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvazo.mhbsdk.R;

import java.util.Random;

/**
 * <p>
 * 驗證碼圖形元件
 * </p>
 */
public final class ValidationCodeView extends View {
    // ------------------------------------------------------------------
    // fields


    /**
     * 驗證碼內容
     */
    private String code;
    private Paint textPaint, linePaint, bitmapPaint, pointPaint;
    /**
     * Shared by every instance and drives glyph angles, colours and noise positions. The code text
     * itself comes from a separate Random in generateCode.
     */
    private static Random random = new Random();
    private Bitmap codeBitmap = null;
    /**
     * 驗證碼字數、雜訊線數、雜點數
     */
    private int codeCount, lineNumber, pointNumber;
    /**
     * 設定 驗證碼字體尺寸
     */
    private float codeTextSize;
    /**
     * 背景顏色
     */
    private int backgroundColor;
    private float codeTextWidth;
    /**
     * This view's size as of its last onDraw (0 before it), read by createCodeBitmap and the noise
     * helpers.
     */
    private int viewWidth, viewHeight;

    // ------------------------------------------------------------------
    // methods

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ValidationCodeView(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public ValidationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults when an attribute is absent: 4 characters, 100 points, 2 lines, text size 20 px
        // and a white background.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ValidationCode);
        this.codeCount = typedArray.getInteger(R.styleable.ValidationCode_CodeCount, 4);
        this.pointNumber = typedArray.getInteger(R.styleable.ValidationCode_PointNumber, 100);
        this.lineNumber = typedArray.getInteger(R.styleable.ValidationCode_LineNumber, 2);
        this.codeTextSize = typedArray.getDimension(R.styleable.ValidationCode_CodeTextSize, 20);
        this.backgroundColor = typedArray.getColor(R.styleable.ValidationCode_BackGround, Color.WHITE);
        typedArray.recycle();

        // The code must exist before codeTextWidth is measured below.
        code = ValidationCodeView.generateCode(codeCount);

        textPaint = new Paint();
        textPaint.setStrokeWidth(3.0f);
        textPaint.setTextSize(codeTextSize);

        pointPaint = new Paint();
        pointPaint.setStrokeWidth(4.0f);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);

        linePaint = new Paint();
        linePaint.setStrokeWidth(5.0f);
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.RED);

        // Measured once from the first code. Later codes from refresh or a touch keep this width
        // for layout and glyph spacing.
        codeTextWidth = textPaint.measureText(code);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthResult, heightResult;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            widthResult = widthSize;
        } else {
            // Unconstrained size is derived from the text. A code 60 px wide gives 120 x 40 (60 /
            // 1.5).
            widthResult = (int) (codeTextWidth * 2.0f);
            if (widthMode == MeasureSpec.AT_MOST) {
                widthResult = Math.min(widthResult, widthSize);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            heightResult = heightSize;
        } else {
            heightResult = (int) (codeTextWidth / 1.5f);
            if (heightMode == MeasureSpec.AT_MOST) {
                heightResult = Math.min(heightResult, heightSize);
            }
        }

        setMeasuredDimension(widthResult, heightResult);
    }

    /**
     * 產生驗證碼的亂數字串
     */
    private static String generateCode(int length) {
        String generate = "";
        int next;
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // Each character is a letter or a digit with equal odds. Letters start at 65 ('A') or
            // 97 ('a') plus 0..25, so both cases appear. A length of 0 gives an empty string.
            String generateType = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(generateType)) {
                next = random.nextInt(2) % 2 == 0 ? 65 : 97;
                generate += (char) (next + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(generateType)) {
                generate += String.valueOf(random.nextInt(10));
            }
        }
        return generate;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewHeight = this.getHeight();
        viewWidth = this.getWidth();

        // Built lazily because the size is only known after layout. Bitmap.createBitmap throws if
        // the width or height is 0. Later size changes keep this bitmap until refresh or a touch
        // rebuilds it.
        if (codeBitmap == null) {
            codeBitmap = createCodeBitmap();
        }

        canvas.drawBitmap(codeBitmap, 0, 0, bitmapPaint);
    }

    /**
     * 繪製 驗證碼 雜點
     */
    private void drawNoisePoint(Canvas canvas, Paint pointPaint) {

        // Random.nextInt needs a positive bound. With the +10 shift, x ranges over 10..width+9, so
        // some points fall past the right or bottom edge and are clipped.
        PointF point = new PointF(random.nextInt(viewWidth) + 10, random.nextInt(viewHeight) + 10);

        canvas.drawPoint(point.x, point.y, pointPaint);
    }

    /**
     * 繪製 驗證碼 雜訊線
     */
    private void drawNoiseLine(Canvas canvas, Paint linePaint) {
        canvas.drawLine(random.nextInt(viewWidth), random.nextInt(viewHeight), random.nextInt(viewWidth), random.nextInt(viewHeight), linePaint);
    }

    /**
     * 繪製 驗證碼 Bitmap
     */
    private Bitmap createCodeBitmap() {

        // The previous bitmap is recycled before the next one is allocated.
        if (codeBitmap != null && !codeBitmap.isRecycled()) {
            codeBitmap.recycle();
            codeBitmap = null;
        }

        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int length = code.length();
        // Average glyph width. For example, 60 px over 4 characters gives 15 px.
        float textWidth = codeTextWidth / length;

        for (int i = 1; i <= length; i++) {

            // Tilt of -14..14 degrees about the view centre. save/restore keeps each tilt from
            // adding to the next.
            int angle = random.nextInt(15);
            if (random.nextInt(2) != 1) {
                angle = -angle;
            }

            canvas.save();

            canvas.rotate(angle, viewWidth / 2, viewHeight / 2);

            // Each channel is 20..219, so glyphs are never pure white or black.
            int red = random.nextInt(200) + 20;
            int green = random.nextInt(200) + 20;
            int blue = random.nextInt(200) + 20;
            textPaint.setARGB(255, red, green, blue);

            // Glyphs advance by 1.6 average widths from a 30 px margin. With 15 px that is x = 30,
            // 54, 78, 102.
            canvas.drawText(String.valueOf(code.charAt(i - 1)), ((i - 1) * textWidth * 1.6f + 30)
                    , (viewHeight << 1) / 3.0f, /* 2/3 of view height */
                    textPaint);

            canvas.restore();
        }

        // Noise is drawn after the text, so points and then lines lie over the characters.
        for (int i = 0; i < pointNumber; i++) {
            int red = random.nextInt(200) + 20;
            int green = random.nextInt(200) + 20;
            int blue = random.nextInt(200) + 20;
            pointPaint.setARGB(255, red, green, blue);
            drawNoisePoint(canvas, pointPaint);
        }

        for (int i = 0; i < lineNumber; i++) {
            int red = random.nextInt(200) + 20;
            int green = random.nextInt(200) + 20;
            int blue = random.nextInt(200) + 20;
            linePaint.setARGB(255, red, green, blue);
            drawNoiseLine(canvas, linePaint);
        }

        canvas.save();

        return bitmap;
    }

    /**
     * 按下時重新產生 驗證碼字串 Bitmap
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new code is generated on press only. The event still goes to View, so click
                // handling is unchanged.
                code = ValidationCodeView.generateCode(codeCount);
                codeBitmap = createCodeBitmap();
                invalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 比對輸入是否與驗證碼相符 (不分大小寫)
     */
    public final Boolean verify(String userInput) {
        // Case is ignored, matching the mixed-case codes. A null input yields false.
        return code.equalsIgnoreCase(userInput);
    }

    /**
     * 重新整理
     */
    public final void refresh() {
        // Same regeneration as a touch press, for callers that offer a separate refresh control.
        // Before the first draw the size is unknown: onDraw then builds the bitmap.
        code = ValidationCodeView.generateCode(codeCount);
        if (viewWidth > 0 && viewHeight > 0) {
            codeBitmap = createCodeBitmap();
        }
        invalidate();
    }
}
