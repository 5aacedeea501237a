/*
 * Base for all fragments. It keeps a Serializable parameter across state saves and looks up the
 * titlebar view once the view exists. When its view is destroyed, it notifies a BaseFragment
 * target through onTargetResult with the target request code. It also offers JSON readers that
 * return defaults instead of throwing.
 */
package com.zm.importmall.auxiliary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 为所有APP中的Fragment提供包装。
 *
 */
public class BaseFragment extends Fragment {

    private Serializable serializableParams;

    private int requestCode = -1;
    protected TitleBar titleBar;

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // The parameter is saved under the same key that onCreate reads it back from.
        if (serializableParams != null) {
            bundle.putSerializable("SerializableParams", serializableParams);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        if (bundle != null) {
            serializableParams = bundle.getSerializable("SerializableParams");
        }
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This runs each time the view is destroyed, so a target can receive onTargetResult more
        // than once.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof BaseFragment) {
            ((BaseFragment) targetFragment).onTargetResult(getTargetRequestCode());
        }
    }

    /**
     * Hook for target fragments; the default does nothing.
     */
    protected void onTargetResult(int requestCode) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unlike the activity version, this does not check isNull first: a missing key or JSON null
     * makes getInt throw, and the catch returns 0.
     */
    public int optInt(JSONObject jo, String nm) {
        int value = 0;
        try {
            if ((jo.getInt(nm) + "").equals("null")) {
                value = 0;
            } else {
                value = jo.getInt(nm);
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns an empty string for a missing or null key.
     */
    public String optString(JSONObject jo, String nm) {
        String value = "";
        try {
            if (jo.isNull(nm)) {

            } else {
                value = jo.getString(nm);
            }
        } catch (Exception e) {
        }
        return value;
    }
}
