/*
 * Shows one advertising image and, when it is tapped, opens a web view page over it. create packs
 * the url and href strings into the argument bundle. onCreateView and advClick read them back,
 * each falling back to the same fixed address when a key is missing.
 */
package com.selvirel.carmayor.view.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.squareup.picasso.Picasso;

public class AdvFragment extends Fragment
{

    public static AdvFragment create(String url, String href)
    {
        // Data goes in the arguments bundle rather than constructor fields, because the system
        // keeps arguments when it recreates the fragment.
        AdvFragment fragment = new AdvFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("href", href);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        String url = getArguments().getString("url",
                "http://www.app-host.example:8080/carmayors/");
        getArguments().getString("href",
                "http://www.app-host.example:8080/carmayors/");
        View rootView = inflater.inflate(R.layout.image,
                container, false);
        SmartImageView imgView = (SmartImageView) rootView
                .findViewById(R.id.img);
        imgView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                advClick();
            }
        });
        // Picasso loads the image asynchronously and shows empty_photo until it arrives.
        Picasso.with(getActivity()).load(url).placeholder(R.drawable.empty_photo).into(imgView);
        // 5000 / 1100 works out to a ratio of about 4.55.
        imgView.setRatio(5000 / 1100.0F);
        return rootView;
    }

    private void advClick()
    {
        // Both strings go on to the web view fragment under the same keys they were stored with.
        Bundle args = new Bundle();
        args.putString("url", getArguments().getString("url",
                "http://www.app-host.example:8080/carmayors/"));
        args.putString("href", getArguments().getString("href",
                "http://www.app-host.example:8080/carmayors/"));
        WebViewFragment baseWebFragment = new WebViewFragment();
        baseWebFragment.setArguments(args);
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // Back undoes the whole transaction: the web page is removed and this fragment is shown
        // again.
        ft.addToBackStack(null);
        // Hiding instead of replacing keeps this fragment's view alive beneath the web page.
        ft.hide(this);
        ft.add(R.id.container, baseWebFragment);
        ft.commit();
    }
}
