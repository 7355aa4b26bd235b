/*
 * Hosts one fragment chosen at runtime: the launching intent names the fragment class and may
 * carry its arguments. onCreate instantiates that class by reflection and adds it full-screen,
 * unless the fragment manager already holds one with the same tag. Tags are the fragment's simple
 * class name, which is how a fragment restored after recreation is found and reused. Back presses
 * go to the hosted fragment first, and activity and permission results go to the first fragment
 * whose user-visible hint is set.
 */
package com.sybenex.android.mop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.List;

public class NcActivity extends FragmentActivity {
    private static final String TAG = NcActivity.class.getSimpleName();

    public static final String EXTRA_FRAGMENT_NAME = "extra_fragment_name";
    public static final String EXTRA_FRAGMENT_DATA = "extra_fragment_data";

    private Fragment mFragment;

    /**
     * Skips the add when a fragment tagged with the same simple class name exists, as after the
     * system recreates the activity and restores its fragments; adding again would put a duplicate
     * over the content view.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentByTag(fragment.getClass().getSimpleName());

        LogUtils.w(TAG, "addFragment : " + fm.getFragments() + " / current : " + current);
        if (current == null) {
            fm.beginTransaction()
                .add(android.R.id.content, fragment, fragment.getClass().getSimpleName())
                .disallowAddToBackStack()
                .commit();
        }
    }

    /**
     * Returns the first fragment, in the manager's order, whose user-visible hint is true. The
     * cast holds only when that fragment is a BaseNcFragment.
     */
    private BaseNcFragment getVisibleFragment() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                return (BaseNcFragment) fragment;
            }
        }

        return null;
    }

    /**
     * Unlike addFragment, this pushes onto the back stack under the given tag, so a back press
     * returns to the previous content; the fragment itself is still tagged by its class name.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(tag)
                .commit();
    }

    /**
     * The named class needs a public no-argument constructor for newInstance and must be a
     * BaseNcFragment. Reflection failures are only logged, leaving the activity with no content.
     */
    private void showContent(Intent intent) {
        String fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME);
        if (TextUtils.isEmpty(fragmentName)) return;

        try {
            Class<?> fragmentClass = Class.forName(fragmentName);
            mFragment = (BaseNcFragment) fragmentClass.newInstance();

            Bundle fragmentData = intent.getBundleExtra(EXTRA_FRAGMENT_DATA);
            if (fragmentData != null) {
                mFragment.setArguments(fragmentData);
            }

            addFragment(mFragment);
            // commit() is asynchronous, so a fragment just added is usually not yet findable and
            // mFragment keeps the new instance. A hit here means a restored fragment already
            // existed, and it takes the place of the new one that was never added.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(mFragment.getClass().getSimpleName());
            if (restored != null) {
                mFragment = restored;
            }
        } catch (InstantiationException e) {
            LogUtils.e(TAG, "InstantiationException : ", e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException : ", e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : ", e);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Zero resource ids turn off the closing transition animation.
        overridePendingTransition(0, 0);
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment visibleFragment = getVisibleFragment();
        if (visibleFragment != null) {
            visibleFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragment() instanceof BaseNcFragment && ((BaseNcFragment) getFragment()).onBackPressed()) {
            // backPressed 처리해 준 경우 super.onBackPressed()를 호출하지 않음
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");

        Intent intent = getIntent();
        if (intent != null) {
            showContent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Fragment visibleFragment = getVisibleFragment();
        if (visibleFragment != null) {
            visibleFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop");
    }
}
