/*
 * Shows users in a list built on AbstractEntityListFragment, supplying the row layout and a holder
 * that renders each User. onCreateListItemFactory hands out a factory that inflates item_users
 * rows and wraps each one in a UserHolder whose two TextViews are bound by ButterKnife. A holder
 * shows placeholder text through setLoading. fill then picks a main line from full name, name or
 * email, and a lower line that never repeats the main one. onCreateView only adds a light
 * background to the view the base class builds.
 */
package com.selnenia.kace.k1mobile.fragments.users;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.User;

/**
 * Fragment to display a list of Users.
 */

public class UserListFragment extends AbstractEntityListFragment<User> {

    @Override
    public ListAdapterHolderFactory<User> onCreateListItemFactory() {
        return new HolderFactory();
    }

    private class HolderFactory implements ListAdapterHolderFactory<User> {

        @Override
        public Holder<User> getNewHolder(View itemView) {
            return new UserHolder(itemView);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            // attachToRoot is false, so the row takes parent's layout params but is left for the
            // list to attach.
            return getActivity().getLayoutInflater().inflate(R.layout.item_users, parent, false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  super.onCreateView( inflater, container, savedInstanceState );
        VersionDependent.setViewBackground(v, getActivity(), R.color.light_background);
        return v;
    }

    /**
     * Display holder for a User item in the list.
     */
    public class UserHolder implements ListAdapterHolderFactory.Holder<User> {
        @BindView(R.id.fullName) TextView fullName;
        @BindView(R.id.userName) TextView userName;
        public UserHolder(View v) {
            // Binding here in the constructor is what makes both fields non-null before setLoading
            // or fill is called.
            ButterKnife.bind( this, v );
        }

        @Override
        public void setLoading() {
            fullName.setText(R.string.item_in_progress);
            userName.setText(R.string.item_in_progress);
        }

        @Override
        public void fill(User item) {
            // Both start as empty strings, so fn.equals below never sees null and a user with no
            // full name, name or email gets two blank lines. Example: full name empty, name "n1",
            // email "e1" gives main text "n1"; name then equals fn, so the lower text falls
            // through to "e1".
            String fn = "";
            String un = "";

            // full name displayed as main text
            if( !TextUtils.isEmpty(item.fullName) ) {
                fn = item.fullName;
            }
            else if( !TextUtils.isEmpty(item.name) ) {
                fn = item.name;
            }
            else if( !TextUtils.isEmpty(item.email) ) {
                fn = item.email;
            }

            // username or account displayed as lower text
            if( !TextUtils.isEmpty(item.name) && !fn.equals(item.name) ) {
                un = item.name;
            }
            else if( !TextUtils.isEmpty(item.email) && !fn.equals(item.email) ) {
                un = item.email;
            }

            fullName.setText(fn);
            userName.setText(un);
        }
    }
}
