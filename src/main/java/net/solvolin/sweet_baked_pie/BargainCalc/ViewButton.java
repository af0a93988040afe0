/*
 * A button that draws its String tag as blue, right-aligned text in its top-right corner and, for
 * the backspace button, a delete icon centered on the button. The constructor reads the text sizes
 * and the tag once. onDraw paints the label and the icon over the standard button drawing.
 */
package net.solvolin.sweet_baked_pie.BargainCalc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

///////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////
/**
 * タグの文字列を右上に描画するボタン
 */
public class ViewButton
extends Button
{
  public ViewButton(Context context)
  { this(context, null); }

  public ViewButton(Context context, AttributeSet attrs)
  { this(context, attrs, 0); }

  public ViewButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    density = context.getResources().getDisplayMetrics().density;
    // Density is floored at 0.75, and it only scales the edit-mode text sizes below.
    if (density < 0.75f) density = 0.75f;
    Resources res = context.getResources();
    // The layout editor preview uses fixed sizes instead of dimension resources: 18 and 12 at
    // density 1, and otherwise 24 and 0 times the density.
    if (isInEditMode()) {
      if (density == 1) {
        drawTextNorm = density * 18;
        drawTextHere = density * 12; }
      else {
        drawTextNorm = density * 24;
        drawTextHere = density * 0; }
    }
    else {
      drawTextNorm = res.getDimension(R.dimen.drawtext_norm);
      drawTextHere = res.getDimension(R.dimen.drawtext_here);
    }

    paintT = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintT.setColor(HOLO_BLUE);
    paintT.setTextAlign(Paint.Align.RIGHT);

    Object tag = getTag();
    if (tag == null) {
      label = null; }
    else {
      // The tag is read only here, so a tag set later in code is never shown, and a tag that is
      // not a String throws ClassCastException.
      label = (String) tag; //Cast必須？

      if (getId() == R.id.buttonBackspace) {
        // The cast below needs this drawable to be a BitmapDrawable.
        drawable = getDrawable(context, R.drawable.ic_action_delete);
        //描画オフセット量を計算
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int wid = bitmap.getWidth() / 2;
        int hig = bitmap.getHeight() / 2;
        // The bounds are centered on the origin, so a 48x48 bitmap gets (-24,-24,24,24), and
        // translating to the button center in onDraw centers the icon.
        drawable.setBounds(- wid, - hig, + wid, + hig);
      }
    }
  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private Drawable getDrawable(Context context, int id) {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      ? context.getDrawable(id) : context.getResources().getDrawable(id);
  }

  public String getLabel() {
    return label;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (label == null) return;
    // Labels longer than one character use the smaller drawTextHere size. x is measured from the
    // right edge because the paint is right-aligned, and y is the text baseline. With a width of
    // 200 and a size of 24, x is 192.8 and y is 26.4.
    if (label.length() > 1) {
      float x = getWidth() - drawTextHere * .3f;
      float y = drawTextHere * 1.1f;
      paintT.setTextSize(drawTextHere);
      canvas.drawText(label, x, y, paintT);
    }
    else {
      float x = getWidth() - drawTextNorm * .3f;
      float y = drawTextNorm * 1.1f;
      paintT.setTextSize(drawTextNorm);
      canvas.drawText(label, x, y, paintT);
    }

    if (drawable != null) {
      int xx = getWidth() / 2;
      int yy = getHeight() / 2;
      // save and restore keep the translation from affecting later drawing on the shared canvas.
      canvas.save();
      canvas.translate(xx, yy);
      drawable.draw(canvas);
      canvas.restore();
  }
}


  private float density = 1;
  private float drawTextNorm = 0;
  private float drawTextHere = 0;
  private Paint paintT = null;
  private String label = null;
  private Drawable drawable = null;
  static final int HOLO_BLUE = 0xFF33B5E5;
}
