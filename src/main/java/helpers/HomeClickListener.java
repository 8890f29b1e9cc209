/*
 * On click, plays Home's slideAnimation on addButton and then calls Home.takePhoto. Both switch
 * branches do exactly the same, so activityType never changes what a click does.
 */
package helpers;

import android.view.View;

import com.raltalia.antflash3.Home;

public final class HomeClickListener implements View.OnClickListener {
    public final int activityType;
    public final Home home;

    public HomeClickListener(Home activity, int activityType2) {
        this.activityType = activityType2;
        this.home = activity;
    }

    public final void onClick(View view) {
        switch (this.activityType) {
            case 0:
                this.home.addButton.startAnimation(this.home.slideAnimation);
                this.home.takePhoto();
                return;
            default:
                this.home.addButton.startAnimation(this.home.slideAnimation);
                this.home.takePhoto();
                return;
        }
    }
}
