/*
 * Hosts SettingsFragment in a container below a toolbar titled with the settings string, and the
 * toolbar's back icon hands navigation to the activity.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.calsavia.easyfm.R;

public class SettingsFragment2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preference, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        // The child is added only when the container is empty, so a view recreated with the child
        // fragment manager's restored state does not get a second copy. The add goes onto the
        // child back stack under "setting".
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            SettingsFragment fragment = new SettingsFragment();
            transaction.add(R.id.container, fragment)
                    .addToBackStack("setting")
                    .commitAllowingStateLoss();
            transaction.show(fragment);
        }
    }

    private void onBackClick(View v) {
        // Uses getActivity() without a null check, so it expects the fragment to still be attached
        // when the icon is tapped.
        getActivity().onBackPressed();
    }

}
