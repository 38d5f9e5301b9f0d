package pk.com.zalroto.androidapp.NewsFeed.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pk.com.zalroto.androidapp.R;

/**
 * The news feed screen. No news source is named yet, so it loads nothing.
 */
public class MainNewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_news, container, false);
    }
}
