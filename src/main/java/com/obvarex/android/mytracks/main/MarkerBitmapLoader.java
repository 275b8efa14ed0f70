/*
 * Builds a marker bitmap for a route icon index on whatever thread runs it, then hands the result
 * to a Consumer on BackgroundTaskRunner's main handler. The base icon is read from, or added to,
 * BackgroundTaskRunner's shared LruCache under the requested index. The caller always gets a new
 * bitmap, either a labelled composite or a copy, never the cached object. A failed decode delivers
 * null.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import java.util.function.Consumer;

public final class MarkerBitmapLoader implements Runnable {
    /**
     * Always 0 with the single constructor, so run takes its one branch.
     */
    public final int kind;
    public final Object context;
    public final int index;
    public final Object callback;
    public final Object label;

    public MarkerBitmapLoader(int i, Context context, String str, Consumer consumer) {
        this.kind = 0;
        this.context = context;
        this.index = i;
        this.callback = consumer;
        this.label = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.context;
                final Consumer response = (Consumer) this.callback;
                String label = (String) this.label;
                LruCache cache = BackgroundTaskRunner.cache;
                Bitmap bitmap = (Bitmap) cache.get(index);
                if (bitmap == null) {
                    int iconIndex;
                    // Indices outside [0, BackgroundTaskRunner.scale) fall back to icon 0. Indices
                    // up to 4 are decoded straight from routeIconResIds; higher ones are drawn
                    // onto the route template.
                    if (index >= 0 && index < BackgroundTaskRunner.scale) {
                        iconIndex = index;
                    } else {
                        iconIndex = 0;
                    }
                    if (iconIndex <= 4) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), TrackUtils.routeIconResIds[iconIndex]);
                    } else {
                        Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_template_route);
                        int width = bitmap2.getWidth();
                        int height = bitmap2.getHeight();
                        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, TrackUtils.routeIconResIds[iconIndex]);
                        // If the icon drawable cannot be loaded, the plain template is used.
                        if (drawable == null) {
                            bitmap = bitmap2;
                        } else {
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawBitmap(bitmap2, 0.0f, 0.0f, (Paint) null);
                            // Icon covers 60% of the template, centred
                            int iconWidth = (int) (width * 0.6f);
                            int iconHeight = (int) (height * 0.6f);
                            // Example: a 100×120 template gives a 60×72 icon at left 20, top 24,
                            // leaving equal margins on opposite sides.
                            int left = (width - iconWidth) / 2;
                            int top = (height - iconHeight) / 2;
                            drawable.setBounds(left, top, iconWidth + left, iconHeight + top);
                            drawable.setTint(-12303292);
                            drawable.draw(canvas);
                        }
                    }
                    if (bitmap != null) {
                        cache.put(index, bitmap);
                    }
                }
                if (bitmap == null) {
                    BackgroundTaskRunner.mainHandler.post(() -> response.accept(null));
                    return;
                }
                // A caption box is added under the icon only while MyApplication.isTrackingPaused
                // is set and the label is non-empty. Labels over 20 characters keep their first 20
                // and gain an ellipsis.
                if (MyApplication.isTrackingPaused && label != null && !label.isEmpty()) {
                    if (label.length() > 20) {
                        label = label.substring(0, 20) + "…";
                    }
                    // Sizes scale by BackgroundTaskRunner.scale2: padding 6, stroke 1 and text 12
                    // units times that factor; Paint flag 1 turns on anti-aliasing.
                    float density = BackgroundTaskRunner.scale2;
                    int padding = (int) (6.0f * density);
                    float strokeWidth = 1.0f * density;
                    Paint paint = new Paint(1);
                    paint.setTextSize(12.0f * density);
                    paint.setColor(-16777216);
                    Rect rect = new Rect();
                    paint.getTextBounds(label, 0, label.length(), rect);
                    // The box is as wide as the text plus padding on both sides, but at least half
                    // the icon width. The canvas takes the larger of icon and box widths, and the
                    // height of icon, box and one more padding. Example with scale2 2, a 100×120
                    // icon and 80×20 text: padding 12, box 104×44, canvas 104×176, icon drawn at x
                    // 2.
                    int max = Math.max(rect.width() + (padding * 2), bitmap.getWidth() / 2);
                    int boxHeight = rect.height() + (padding * 2);
                    int max2 = Math.max(bitmap.getWidth(), max);
                    Bitmap createBitmap = Bitmap.createBitmap(max2, bitmap.getHeight() + boxHeight + padding, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(createBitmap);
                    canvas2.drawBitmap(bitmap, (max2 - bitmap.getWidth()) / 2.0f, 0.0f, (Paint) null);
                    float boxLeft = (max2 - max) / 2.0f;
                    float boxTop = bitmap.getHeight();
                    float boxBottom = boxHeight + boxTop;
                    RectF rectF = new RectF(boxLeft, boxTop, boxLeft + max, boxBottom);
                    Paint paint2 = new Paint(1);
                    paint2.setColor(-1);
                    canvas2.drawRoundRect(rectF, padding, padding, paint2);
                    Paint paint3 = new Paint(1);
                    paint3.setStyle(Paint.Style.STROKE);
                    paint3.setStrokeWidth(strokeWidth);
                    paint3.setColor(-12303292);
                    canvas2.drawRoundRect(rectF, padding, padding, paint3);
                    // Text is centred in the box and shifted by -rect.left to cancel the glyph's
                    // left bearing; its baseline sits one padding above the box bottom.
                    canvas2.drawText(label, ((max - rect.width()) / 2.0f) + boxLeft + (-rect.left), boxBottom - padding, paint);
                    bitmap = createBitmap;
                } else {
                    // Without a label, the cached bitmap is copied as immutable, using ARGB_8888
                    // when its config is null, so the consumer never holds the cached object.
                    Bitmap.Config config = bitmap.getConfig();
                    bitmap = bitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, false);
                }
                final Bitmap result = bitmap;
                BackgroundTaskRunner.mainHandler.post(() -> response.accept(result));
                return;
        }
    }
}
