/*
 * Shows a template preview that is rendered off the UI thread. After configure supplies the
 * context, target size and template, attaching the view starts an animated placeholder and a
 * TemplateLoadTask, whose background step renders the template with PosterRenderer. The UI-thread
 * step then shows the bitmap, or an error image if rendering returned null. The state field is
 * shared between the view and the task: the task sets it while running and when done, and
 * detaching cancels the task.
 */
package com.ZenneZo.addwatermark.create;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;

import com.ZenneZo.addwatermark.R;

public class DynamicTemplateView extends androidx.appcompat.widget.AppCompatImageView {

  private storage.Template template = null;
  private Context context;
  private int width;
  private int height;
  private storage.LoadState state = storage.LoadState.INITIALIZED;
  /**
   * An AsyncTask instance can only be executed once, so onAttachedToWindow builds a fresh task on
   * every attach rather than reusing this one.
   */
  private DynamicTemplateView.TemplateLoadTask loadTask = new DynamicTemplateView.TemplateLoadTask();
  AnimationDrawable animation;

  public DynamicTemplateView(android.content.Context context, android.util.AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Must be called before the view is attached, because the load task reads context, width, height
   * and template when it runs; with a null template nothing is rendered and the error image
   * appears.
   */
  public void configure(android.content.Context c, int reqWidth, int reqHeight, storage.Template template) {
    this.context = c;
    this.width = reqWidth;
    this.height = reqHeight;
    this.template = template;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // A load that is running or finished is not restarted on reattach, but after a detach (state
    // CANCELLED) a new load begins.
    if (state != storage.LoadState.ISRUNNING && state != storage.LoadState.COMPLETE) {
      setImageDrawable(getResources().getDrawable(R.drawable.ic_animation_upload));
      animation = (AnimationDrawable) getDrawable();
      animation.start();
      this.loadTask = new DynamicTemplateView.TemplateLoadTask();
      this.loadTask.execute();
      // Shrinks the placeholder animation into the middle: a width of 400 gives 100px padding on
      // every side.
      int px = this.width / 4;
      this.setPadding(px, px, px, px);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // onCancelled is invoked directly here, setting DETACHEDFROMWINDOW, but the next statement
    // then overwrites the state with CANCELLED.
    if (this.loadTask != null) {
      this.loadTask.cancel(true);
      this.loadTask.onCancelled();
    }
    this.state = storage.LoadState.CANCELLED;
  }

  class TemplateLoadTask extends android.os.AsyncTask<Void, Void, Bitmap> {

    /**
     * Any Exception or Error thrown while rendering is logged and swallowed, leaving the result
     * null so that showResult falls back to the error image.
     */
    protected Bitmap renderTemplate(Void... params) {
      Bitmap resultBitmap = null;
      state = storage.LoadState.ISRUNNING;
      try {
        if (template != null) {
          storage.PosterRenderer renderer = new storage.PosterRenderer(context,
              width,
              height,
              this,
              true,
              160,
              null,
              false);
          resultBitmap = renderer.renderTemplate(template.getTemplateId());
        }
      } catch (java.lang.Exception e) {
        e.printStackTrace();
        com.ZenneZo.addwatermark.utility.ErrorLogger.logException(e, "Exception");
      } catch (java.lang.Error e) {
        e.printStackTrace();
        com.ZenneZo.addwatermark.utility.ErrorLogger.logException(e, "Exception");
      }
      return resultBitmap;
    }

    protected void showResult(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      if (bitmap != null) {
        // Clears the padding set for the placeholder so the rendered bitmap fills the view.
        setPadding(0, 0, 0, 0);
        setImageBitmap(bitmap);
      } else {
        DynamicTemplateView.this.setImageResource(R.drawable.poster_error);
      }
      state = storage.LoadState.COMPLETE;
      // animation is assigned before the task is executed, so it is set by the time this runs on
      // the UI thread.
      animation.stop();
    }

    @Override
    protected Bitmap doInBackground(Void[] objects) {
      return renderTemplate(objects);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      state = storage.LoadState.DETACHEDFROMWINDOW;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      showResult(bitmap);
    }
  }
}
