/*
 * Builds a tabbed screen whose pager holds three vehicle command pages, mobility, arm and exit,
 * each a fragment that lists the stored vehicles. onCreateView inflates the layout, fills the
 * pager through setupViewPager, then links the tab strip to that pager.
 */
package pk.com.zalroto.androidapp.Administration.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pk.com.zalroto.androidapp.Administration.Adapter.CommandsViewPagerAdapter;
import pk.com.zalroto.androidapp.R;

/**
 * Main commands fragment holding the command tabs
 */

public class MainCommandsFragment extends Fragment {

    // Member Variables
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public MainCommandsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main_commands, container, false);

        // Initialize ViewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerMain);
        // With three pages, a limit of 6 keeps every page alive once it is created, so moving
        // between tabs does not destroy and recreate their views.
        viewPager.setOffscreenPageLimit(6);
        setupViewPager(viewPager);

        // Initialize Tabs
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabsMain);
        // The adapter was set just above, so linking here builds one tab for each page the adapter
        // already holds.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        return rootView;
    }

    /**
     * The child fragment manager ties the page fragments to this fragment rather than to the
     * activity, so they live and die as nested fragments of this screen.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Instantiate ViewPager Adapter
        CommandsViewPagerAdapter viewPagerAdapter = new CommandsViewPagerAdapter(getChildFragmentManager());

        // Add Fragments in Adapter
        viewPagerAdapter.addFragment(new MobilityActionsFragment(), "Mobility");
        viewPagerAdapter.addFragment(new ArmActionsFragment(), "Arm");
        viewPagerAdapter.addFragment(new ExitActionsFragment(), "Exit");

        // Attach Adapter to View Pager
        viewPager.setAdapter(viewPagerAdapter);
    }

}
