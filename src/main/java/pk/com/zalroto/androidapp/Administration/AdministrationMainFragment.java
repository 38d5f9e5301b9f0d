/*
 * Inflates the administration menu and wires three action rows. The commands row swaps a new
 * MainCommandsFragment into fragmentFrameLayout; the speed-limit and settings rows only show a "To
 * be done" toast.
 */
package pk.com.zalroto.androidapp.Administration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import pk.com.zalroto.androidapp.Administration.Fragment.MainCommandsFragment;
import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonMethods;

public class AdministrationMainFragment extends Fragment{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters.
        View fragmentview = inflater.inflate(R.layout.fragment_main_administration, container, false);

        LinearLayout commandsActionLL = (LinearLayout) fragmentview.findViewById(R.id.commandsActionLL);
        commandsActionLL.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new instance is built on each tap, so the commands screen starts fresh every
                // time.
                changeFragment(new MainCommandsFragment());
            }
        });

        LinearLayout speedLimitActionLL = (LinearLayout) fragmentview.findViewById(R.id.speedLimitActionLL);
        speedLimitActionLL.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
            }
        });

        LinearLayout settingsActionLL = (LinearLayout) fragmentview.findViewById(R.id.settingsActionLL);
        settingsActionLL.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
            }
        });

        return fragmentview;
    }

    private void changeFragment(Fragment fragment) {
        // replace removes whatever fragment fills fragmentFrameLayout and adds this one under the
        // tag "fragment", using the enter and exit animations; the transaction is not added to the
        // back stack.
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit).replace(R.id.fragmentFrameLayout, fragment, "fragment").commit();
    }
}
