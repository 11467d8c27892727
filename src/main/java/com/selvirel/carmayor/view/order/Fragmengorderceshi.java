/*
 * Test order-edit screen that fills order fields from wheel-picker dialogs and records radio-group
 * choices. init first fills a ten-entry sample list, then binds the views, then attaches the
 * listeners, so each listener finds its group already bound. Tapping one of four text fields opens
 * selectwheel with the shared list and a title from resources, and confirming writes the wheel's
 * item back into that field. Each radio group copies its checked button's label into a static
 * string and shows it in a toast.
 */
package com.selvirel.carmayor.view.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.pageview.WheelView;

import java.util.ArrayList;
import java.util.List;

//订单测试页
public class Fragmengorderceshi extends BaseCommonFragment implements
		View.OnClickListener {

	private TextView odercar;
	private TextView cartype;
	private TextView carcolor;
	private TextView shanghu;
	private TextView youhui;
	private TextView libao;
	private RadioGroup station_group;
	private RadioGroup time_group;
	private RadioGroup type_group;
	
	/**
	 * Sample items for every wheel: init appends "sss0" through "sss9", so all four pickers offer
	 * the same ten entries.
	 */
	private List<String> lists=new ArrayList<String>();
	/**
	 * These three fields are static, so the last station, type and time picked are shared by every
	 * instance of this class and outlive the fragment.
	 */
	private static String station="";
	private static String type="";
	private static String time="";
	private String text="";
	@Override
	protected int getLayoutID() {
		return R.layout.oderdatail_edit;
	}

	@Override
	protected void init() {
		super.init();
		for(int i=0;i<10;i++){
			String s="sss"+i;
			lists.add(s);
		}
		initview();
		setOnclick();
	}

	
	/**
	 * Each listener reads the group's checked id again rather than using checkedId, looks up that
	 * button inside the group, and stores its label.
	 */
	private void setOnclick() {
		station_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)group.findViewById(radioButtonId);
                station=rb.getText().toString();
                Toast.makeText(getActivity(), rb.getText(), Toast.LENGTH_SHORT).show();  
			}
		});
		type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)group.findViewById(radioButtonId);
                type=rb.getText().toString();
                Toast.makeText(getActivity(), rb.getText(), Toast.LENGTH_SHORT).show();  
				
			}
		});
		time_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)group.findViewById(radioButtonId);
                time=rb.getText().toString();
                Toast.makeText(getActivity(), rb.getText(), Toast.LENGTH_SHORT).show();  
				
			}
		});
	}

	private void initview() {
		station_group=(RadioGroup)findViewById(R.id.station_group);
		time_group=(RadioGroup)findViewById(R.id.time_group);
		type_group=(RadioGroup)findViewById(R.id.type_group);
		odercar=(TextView)findViewById(R.id.edit_odercar);
		cartype=(TextView)findViewById(R.id.edit_odercartype);
		carcolor=(TextView)findViewById(R.id.edit_carcolor);
		shanghu=(TextView)findViewById(R.id.edit_shanghu);
		youhui=(TextView)findViewById(R.id.youhui);
		libao=(TextView)findViewById(R.id.libao);
		// The six clickable ids, each routed to this fragment's onClick, which dispatches on the
		// view id.
		int [] views = new int[] { R.id.edit_odercar, R.id.edit_odercartype, R.id.edit_carcolor, R.id.edit_shanghu,
				R.id.youhui,R.id.libao};
		for (int i = 0; i < views.length; i++) {
			((View) findViewById(views[i])).setOnClickListener(Fragmengorderceshi.this);
		}

	}


	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only the first four ids open a picker, and each passes its own target field and title
		// string.
		int id = view.getId();
		if (id == R.id.edit_odercar) {
			selectwheel(odercar, lists,getResources().getString(R.string.select_car));
		} else if (id == R.id.edit_odercartype) {
			selectwheel(cartype, lists,getResources().getString(R.string.select_cartype));
		} else if (id == R.id.edit_carcolor) {
			selectwheel(carcolor, lists,getResources().getString(R.string.select_carcolor));
		} else if (id == R.id.edit_shanghu) {
			selectwheel(shanghu, lists,getResources().getString(R.string.select_shanghu));
		} else if (id == R.id.edit_odercartype) {
			
		} else if (id == R.id.edit_odercartype) {
			
		}
	}
	/**
	 * Builds a new dialog on each call: it inflates the wheel layout, loads list into the wheel
	 * with offset 2 and initial selection 3, and on OK copies the selected item into view; view
	 * and wv are final so the button listener can capture them.
	 */
	public void selectwheel(final TextView view,List<String> list,String title){
		View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_editwheelview,
				null);
		final WheelView wv = (WheelView) outerView.findViewById(R.id.order_wheel);
		wv.setOffset(2);  
		wv.setItems(list);  
		wv.setSeletion(3);
		new AlertDialog.Builder(getActivity()).setTitle(
				title).setView(outerView).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								view.setText(wv.getSeletedItem());
								dialog.dismiss();
							}
						}).show();
	}
}
