/*
 * Static helpers for activities and views. They set up the action bar only on platform levels that
 * support each call, lock an activity to the portrait orientation that matches its current
 * rotation, and widen a view's touch area through its grandparent. The methods hold no state and
 * do not depend on each other.
 */
package net.solvolin.sweet_baked_pie.BargainCalc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;

public class MyUty {
  //ActionBarのHOMEボタンの有効化
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public static void setHomeButtonEnabled(Activity act, boolean flag) {
    // Each action bar call is skipped below the API level it needs, so callers can use these
    // helpers without a version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    act.getActionBar().setHomeButtonEnabled(flag);
  }

  //ActionBarのアップナビゲーションの有効化
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setDisplayHomeAsUpEnabled(Activity act, boolean flag) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    act.getActionBar().setDisplayHomeAsUpEnabled(flag);
  }

  //サブタイトルの設定
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setSubTitle(Activity act, int resId) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    act.getActionBar().setSubtitle(resId);
   }

  //スクリーンの向きを縦固定する
  public static void lockScreenAsPortrait(Activity act) {
    WindowManager wm = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
    // The display rotation relative to its natural orientation is combined with the current
    // configuration to choose which portrait to request.
    int rot = wm.getDefaultDisplay().getRotation();
    int req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; //==1
    //横長スクリーンの端末の状態
    Configuration config = act.getResources().getConfiguration();
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_90)
        req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; //==1
      else
        req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    //縦長スクリーンの端末の状態
    else {
      // In a portrait configuration, rotation 0 or 270 requests normal portrait (1), and 90 or 180
      // requests reverse portrait (9). In a landscape configuration, both branches above request
      // normal portrait.
      if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_270)
        req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; //==1
      else
        req = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; //==9
    }
    // Any exception from the request is swallowed, which leaves the orientation unchanged.
    try { act.setRequestedOrientation(req); }
    catch(Exception e) {}
  }

  //ボタンのヒットエリアを拡張する
  //rectはleftTopを(0, 0)として広げる
  //[注意]親コンテナの４５度方向に対して留意！
  public static void enlargeHitRectGrand(View view, int resWid, int resHig) {
    Context context = view.getContext();
    // Dimension resources are converted to pixels, and the int cast drops any fraction.
    int widPx = (int)context.getResources().getDimension(resWid);
    int higPx = (int)context.getResources().getDimension(resHig);
    Rect rect = new Rect();
    rect.top = 0;
    rect.left = 0;
    rect.right = widPx;
    rect.bottom = higPx;
    // The rect is in the grandparent's coordinates and starts at its top-left corner, so it covers
    // the button only when the button sits near that corner. The parent's parent must be a View or
    // the cast throws, and a new delegate replaces any earlier one on that grandparent.
    View grand = (View) view.getParent().getParent();
    grand.setTouchDelegate(new TouchDelegate(rect, view));
  }


}
