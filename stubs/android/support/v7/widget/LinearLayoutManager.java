// Stand-in for the support library's LinearLayoutManager: RecyclerView here always lays its rows
// out as a vertical list, so this only names that layout.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
