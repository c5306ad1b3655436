package transition;

import java.util.HashMap;
import java.util.Map;

/** How a web page comes and goes; presentFloat is a panel over the page below. */
public enum PageTransition {
    presentFloat;

    /** The enter/exit animations of a page opened with [transition], on opening or closing. */
    public static Map<String, Integer> getTransitionAnims(String transition, boolean opening) {
        Map<String, Integer> anims = new HashMap<>();
        if (presentFloat.name().equals(transition)) {
            anims.put("enterAnim", opening ? android.R.anim.fade_in : 0);
            anims.put("exitAnim", opening ? 0 : android.R.anim.fade_out);
        } else {
            anims.put("enterAnim", opening ? android.R.anim.slide_in_left : 0);
            anims.put("exitAnim", opening ? 0 : android.R.anim.slide_out_right);
        }
        return anims;
    }
}
