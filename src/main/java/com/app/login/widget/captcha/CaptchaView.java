/*
 * Makes a random numeric code and paints it in one call. createBitmap fills code first, then draws
 * each character in a random dark color at a small random angle, then lays lines in random colors
 * over it. The public fields are read at call time, so a change applies to the next picture. code
 * always matches the last bitmap returned, and the login screen checks input against it through
 * the shared instance.
 */
package com.app.login.widget.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a random image code: {@link #codeLength} characters of {@link #codeType} with
 * {@link #lineCount} noise lines, into a bitmap of {@link #width} x {@link #height}.
 */
public class CaptchaView {

    /** The characters a code is drawn from. */
    public enum CodeType {
        NUMBER("0123456789");

        final String chars;

        CodeType(String chars) {
            this.chars = chars;
        }
    }

    /** The one instance the login screen shares. */
    public static CaptchaView instance;

    public CodeType codeType = CodeType.NUMBER;
    public int width = 200;
    public int height = 80;
    public int backgroundColor = Color.WHITE;
    public int codeLength = 4;
    public int lineCount = 2;
    public int fontSize = 50;
    public int paddingX = 20;
    public int paddingY = 20;
    public int lineSpace = 45;
    public int rotation = 15;
    /** The code drawn by the last {@link #createBitmap()}. */
    public String code = "";

    private final Random random = new Random();

    public Bitmap createBitmap() {
        String chars = codeType.chars;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            // Each position is picked on its own, so digits may repeat: 10 digits at length 4 give
            // 10,000 possible codes.
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        for (int i = 0; i < codeLength; i++) {
            // With the defaults the characters start at x = 20, 65, 110 and 155, on a baseline of
            // y = 20 + 50 × 0.8 = 60, which lies inside the 80 px height.
            float x = paddingX + i * lineSpace;
            float y = paddingY + fontSize * 0.8f;
            // Each channel stays below 150, so the text stays dark on the default white
            // background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            canvas.save();
            // The angle is uniform in [-rotation, rotation] degrees around the glyph's base point.
            // rotation must be at least 0, since nextInt needs a positive bound. save and restore
            // keep each rotation from adding to the next.
            canvas.rotate(random.nextInt(2 * rotation + 1) - rotation, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < lineCount; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }
}
