// Stand-in for the unserved letter-icon library (b.a.a): a letter drawn on a coloured rectangle, built by the
// calls AndroidUtils.createLetterIcon makes.
package b.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class b_2 extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private b_2(c_2 config, String text, int color) {
        super(new RectShape());
        this.text = text;
        getPaint().setColor(color);
        setIntrinsicWidth(config.width);
        setIntrinsicHeight(config.height);
        textPaint.setColor(config.textColor);
        textPaint.setTextSize(config.fontSize);
        textPaint.setFakeBoldText(config.bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Starts a new icon configuration. */
    public static c_2 a() {
        return new c_2();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /** Icon configuration: sizes in pixels, text colour, bold; a(text, color) builds the icon. */
    public static class c_2 {
        int width, height, fontSize, textColor;
        boolean bold;

        public c_2 c() {
            return this;
        }

        public c_2 a(int width) {
            this.width = width;
            return this;
        }

        public c_2 c(int height) {
            this.height = height;
            return this;
        }

        public c_2 b(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public c_2 b() {
            bold = true;
            return this;
        }

        public c_2 d(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public c_2 a() {
            return this;
        }

        /** The icon: text on a rectangle of the given colour. */
        public b_2 a(String text, int color) {
            return new b_2(this, text, color);
        }
    }
}
