/*
 * Shows an address form that either starts empty under one title or is filled from an existing
 * address under another. The index given to the constructor chooses which. init looks up the
 * title, input and city/street views and then applies that choice.
 */
package com.selvirel.carmayor.view.container;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.Addres;
import com.selvirel.carmayor.view.BaseCommonFragment;

public class AlterAddresFragment extends BaseCommonFragment
{
	private TextView title1, title2;
	private EditText name, phone, code, info;
	private TextView city, street;
	/**
	 * 0 selects the empty form and 1 fills the form from addres. Any other value leaves both
	 * titles as the layout sets them and fills nothing.
	 */
	private int index = 0;
	private Addres addres;

	/**
	 * addres must be non-null when index is 1, since init reads every field from it.
	 */
	public AlterAddresFragment(int index, Addres addres)
	{
		this.index = index;
		this.addres = addres;
	}

	/**
	 * Without arguments index stays 0, so the empty form is shown.
	 */
	public AlterAddresFragment()
	{
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.alteraddresfragment;
	}

	protected void init()
	{
		super.init();
		title1 = (TextView) this.findViewById(R.id.txtTitle1);
		title2 = (TextView) this.findViewById(R.id.txtTitle2);
		name = (EditText) this.findViewById(R.id.addres_name);
		phone = (EditText) this.findViewById(R.id.addres_phone);
		code = (EditText) this.findViewById(R.id.addres_code);
		info = (EditText) this.findViewById(R.id.addres_info);
		city = (TextView) this.findViewById(R.id.addres_city);
		street = (TextView) this.findViewById(R.id.addres_stree);
		if (index == 0)
		{
			title2.setVisibility(View.VISIBLE);
		}
		else if (index == 1)
		{
			title1.setVisibility(View.VISIBLE);
			name.setText(addres.Name);
			phone.setText(addres.Phone);
			code.setText(addres.Postalcode);
			info.setText(addres.Info);
			city.setText(addres.City);
			street.setText(addres.Street);
		}
	}
}
