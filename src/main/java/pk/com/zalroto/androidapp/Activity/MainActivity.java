/*
 * Hosts the main screen: a MenuDrawer overlay wraps activity_main, and changeFragment swaps the
 * fragment inside R.id.fragmentFrameLayout. onCreate picks the first fragment from the FROM_BUTTON
 * intent extra. Each drawer button handler then clears the back stack, replaces the fragment and
 * closes the drawer.
 */
package pk.com.zalroto.androidapp.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import net.simonvt.menudrawer.MenuDrawer;

import pk.com.zalroto.androidapp.Administration.AdministrationMainFragment;
import pk.com.zalroto.androidapp.FeedbackFragment;
import pk.com.zalroto.androidapp.Home.Fragment.VehiclesListFragment;
import pk.com.zalroto.androidapp.NewsFeed.Fragment.MainNewsFragment;
import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonMethods;

public class MainActivity extends FragmentActivity {
     private MenuDrawer mMenuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
        mMenuDrawer.setContentView(R.layout.activity_main);

        onContentChanged();

        mMenuDrawer.setMenuView(R.layout.drawer_menu_layout);
        // With TOUCH_MODE_NONE a swipe does not open the drawer, so in this code it opens only
        // through openMenu in btnMenuDrawer_Click.
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);



        // Stays empty when there are no extras, because getExtras() then returns null, the
        // NullPointerException is caught and the vehicles list becomes the first screen.
        // SignInActivity starts this activity with no extras, so this is the path taken after
        // login.
        String fragmentID = "";
        try{
            fragmentID= getIntent().getExtras().getString("FROM_BUTTON");
        }catch(Exception ex){
            changeFragment(new VehiclesListFragment());
        }

        // The two button ids open administration or feedback instead, and the empty string left by
        // the catch path matches neither case.
        switch(fragmentID){
            case "administration_button":
                changeFragment(new AdministrationMainFragment());
                break;

            case "feed_back_button":
                changeFragment(new FeedbackFragment());
                break;

        }


    }

    @Override
    public void onBackPressed() {

        // changeFragment never adds to the back stack, so here the count stays 0 and Back finishes
        // the activity. If entries did exist, all of them would be popped at once.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }


    }

    /**
     * Replaces whatever fills fragmentFrameLayout with a fade and no back-stack entry, and every
     * screen shares the tag "fragment".
     */
    private void changeFragment(Fragment targetFragment){

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentFrameLayout, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

    }

    /**
     * Public with one View parameter, the signature Android needs for methods named in a layout's
     * android:onClick, and the other *_Click methods match it.
     */
    public void btnMenuDrawer_Click(View v) {
        mMenuDrawer.openMenu();
    }


    /**
     * Pops back to and including the oldest entry, which empties the stack, and does nothing when
     * it is already empty.
     */
    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    }
    public void homeBtn_Click(View v){
        clearBackStack();
        changeFragment(new VehiclesListFragment());
        mMenuDrawer.closeMenu();
    }

    public void AdministrationBtn_Click(View v){
        clearBackStack();
        changeFragment(new AdministrationMainFragment());
        mMenuDrawer.closeMenu();
    }

    public void newsFeedBtn_Click(View v){
        clearBackStack();
        changeFragment(new MainNewsFragment());
        mMenuDrawer.closeMenu();
    }

    public void feedBackBtn_Click(View v){
        clearBackStack();
        changeFragment(new FeedbackFragment());
        mMenuDrawer.closeMenu();
    }

    /**
     * Opens no screen: it shows a short toast and closes the drawer, as the next three handlers
     * do.
     */
    public void alertsBtn_Click(View v){
        CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }

    public void dashBoardBtn_Click(View v){
        CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }

    public void contactUsBtn_Click(View v){
        CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }

    public void aboutUsBtn_Click(View v){
        CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }

}
