// Stand-in for the support library's DrawerLayout: the child laid out at the start edge is the
// drawer, shown over the content while open and hidden while closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerStateChanged();
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer(Gravity.START);
        if (drawer != null) drawer.setVisibility(GONE);
    }

    /**
     * Adds a listener that hears each opening and closing.
     */
    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public void openDrawer(int gravity) {
        setDrawerVisibility(gravity, VISIBLE);
    }

    public void closeDrawer(int gravity) {
        setDrawerVisibility(gravity, GONE);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    private void setDrawerVisibility(int gravity, int visibility) {
        View drawer = findDrawer(gravity);
        // A missing drawer is ignored here, while the support library throws
        // IllegalArgumentException; the drawer also appears or vanishes at once, with no slide.
        if (drawer == null || drawer.getVisibility() == visibility) return;
        drawer.setVisibility(visibility);
        for (DrawerListener listener : listeners) listener.onDrawerStateChanged();
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((childGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == gravity) return child;
        }
        return null;
    }
}
