package utils;

/** A short toast in the application's context (blankj's ToastUtils underneath). */
public final class ToastUtils {
  private ToastUtils() {}

  public static void show(String text) {
    com.blankj.utilcode.util.ToastUtils.showShort(text);
  }

  public static void show(int resId) {
    com.blankj.utilcode.util.ToastUtils.showShort(resId);
  }

  public static void showToast(String text) {
    show(text);
  }

  public static void showToast(int resId) {
    show(resId);
  }
}
