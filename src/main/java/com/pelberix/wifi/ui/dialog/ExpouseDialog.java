/*
 * Builds and immediately shows a centered popup listing up to seven selectable option rows for one
 * device setting at a time. The constructor inflates the layout and wires every row to the single
 * click listener the caller supplies. It then marks the current choice by row position, relabels
 * rows, hides unused ones and sets the title according to the setting type. Nothing is kept beyond
 * the view references, so the caller tells rows apart in its listener and dismisses the popup
 * itself.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberix.wifi.R;

public class ExpouseDialog extends PopupWindow {


    private View mMenuView;
    /**
     * The seven rows run top to bottom as _3, _2, _1, 0, 1, 2, 3, and the image and text fields
     * with the same suffix belong to that row; the size argument counts positions from 0 at row _3
     * to 6 at row 3.
     */
    private LinearLayout  Ll_3,Ll_2,Ll_1,Ll0,Ll1,Ll2,Ll3;
    private ImageView     im_3,im_2,im_1,im0,im1,im2,im3;
    private TextView      tv_3,tv_2,tv_1,tv0,tv1,tv2,tv3,tvTitle,tvType;

    /**
     * type picks the labels, visible rows and title, and size is the zero-based position of the
     * row to mark; parent serves only as the anchor whose window the popup is shown over.
     */
    public ExpouseDialog(Activity context, View.OnClickListener itemsOnClick, View parent,int type,int size) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout parameters on the layout's root are not applied; the
        // width and height set on the popup below decide its size.
        mMenuView = inflater.inflate(R.layout.dialog_expouse, null);
        Ll_3 = (LinearLayout) mMenuView.findViewById(R.id.dialog_expouse__3);
        Ll_2 = (LinearLayout) mMenuView.findViewById(R.id.dialog_expouse__2);
        Ll_1 = (LinearLayout) mMenuView.findViewById(R.id.dialog_expouse__1);
        Ll0 = (LinearLayout) mMenuView.findViewById(R.id.dialog_expouse_0);
        Ll1 = (LinearLayout) mMenuView.findViewById(R.id.dialog_expouse_1);
        Ll2 = (LinearLayout) mMenuView.findViewById(R.id.dialog_expouse_2);
        Ll3 = (LinearLayout) mMenuView.findViewById(R.id.dialog_expouse_3);

        im_3 =(ImageView)  mMenuView.findViewById(R.id.dialog_expouse_im__3);
        im_2 =(ImageView)  mMenuView.findViewById(R.id.dialog_expouse_im__2);
        im_1 =(ImageView)  mMenuView.findViewById(R.id.dialog_expouse_im__1);
        im0  =(ImageView)  mMenuView.findViewById(R.id.dialog_expouse_im_0);
        im1  =(ImageView)  mMenuView.findViewById(R.id.dialog_expouse_im_1);
        im2  =(ImageView)  mMenuView.findViewById(R.id.dialog_expouse_im_2);
        im3  =(ImageView)  mMenuView.findViewById(R.id.dialog_expouse_im_3);
        tv_3 =(TextView)   mMenuView.findViewById(R.id.dialog_expouse_tv__3);
        tv_2 =(TextView)   mMenuView.findViewById(R.id.dialog_expouse_tv__2);
        tv_1 =(TextView)   mMenuView.findViewById(R.id.dialog_expouse_tv__1);
        tv0  =(TextView)   mMenuView.findViewById(R.id.dialog_expouse_tv_0);
        tv1  =(TextView)   mMenuView.findViewById(R.id.dialog_expouse_tv_1);
        tv2  =(TextView)   mMenuView.findViewById(R.id.dialog_expouse_tv_2);
        tv3  =(TextView)   mMenuView.findViewById(R.id.dialog_expouse_tv_3);
        tvTitle =(TextView)mMenuView.findViewById(R.id.dialog_expouse_title);
        tvType =(TextView) mMenuView.findViewById(R.id.dialog_expouse_tv);

        //设置按钮监听
        Ll_3.setOnClickListener(itemsOnClick);
        // All rows share one listener, so the caller must work out which row was clicked from the
        // view passed to onClick.
        Ll_2.setOnClickListener(itemsOnClick);
        Ll_1.setOnClickListener(itemsOnClick);
        Ll0.setOnClickListener(itemsOnClick);
        Ll1.setOnClickListener(itemsOnClick);
        Ll2.setOnClickListener(itemsOnClick);
        Ll3.setOnClickListener(itemsOnClick);

        // Only the selected row's icon is replaced, and the others keep the layout's image. For
        // example, size 3 marks row 0, the fourth from the top, while a size outside 0 to 6 marks
        // nothing.
        switch (size){
            case 0:
                im_3.setImageResource(R.mipmap.icon_select1);
                break;
            case 1:
                im_2.setImageResource(R.mipmap.icon_select1);
                break;
            case 2:
                im_1.setImageResource(R.mipmap.icon_select1);
                break;
            case 3:
                im0.setImageResource(R.mipmap.icon_select1);
                break;
            case 4:
                im1.setImageResource(R.mipmap.icon_select1);
                break;
            case 5:
                im2.setImageResource(R.mipmap.icon_select1);
                break;
            case 6:
                im3.setImageResource(R.mipmap.icon_select1);
                break;
        }

        // Each case sets labels only on rows it keeps, so visible rows without new text keep the
        // layout's text. Types not listed, such as 7, leave all seven rows and the layout title as
        // inflated.
        switch (type){
            case 1: // delay recording
                tv_2.setText(context.getString(R.string.min_1));
                tv_1.setText(context.getString(R.string.min_2));
                tv0.setText(context.getString(R.string.min_3));

                // Only rows _2, _1 and 0 stay visible, which are positions 1 to 3 for the size
                // argument.
                Ll_3.setVisibility(View.GONE);
                Ll1.setVisibility(View.GONE);
                Ll2.setVisibility(View.GONE);
                Ll3.setVisibility(View.GONE);

                tvTitle.setText(context.getString(R.string.setting_time));
                break;
            case 2:
                // Leaves rows _2, _1 and 0, positions 1 to 3, visible.
                Ll_3.setVisibility(View.GONE);

                tv_3.setText(context.getString(R.string.setting_s0));
                tv_2.setText(context.getString(R.string.setting_s1));
                tv_1.setText(context.getString(R.string.setting_s2));
                tv0.setText(context.getString(R.string.setting_s3));

                Ll1.setVisibility(View.GONE);
                Ll2.setVisibility(View.GONE);
                Ll3.setVisibility(View.GONE);

                tvTitle.setText(context.getString(R.string.setting_close));
                break;
            case 3:
                tv_3.setText(context.getString(R.string.setting_s0));
                tv_2.setText(context.getString(R.string.setting_s3));
                tv_1.setText(context.getString(R.string.min_1));
                tv0.setText(context.getString(R.string.min_2));

                // Four rows remain, positions 0 to 3.
                Ll1.setVisibility(View.GONE);
                Ll2.setVisibility(View.GONE);
                Ll3.setVisibility(View.GONE);

                tvTitle.setText(context.getString(R.string.setting_baohu));
                break;
            case 4: // white balance
                tv_3.setText(context.getString(R.string.white_1));
                tv_2.setText(context.getString(R.string.white_2));
                tv_1.setText(context.getString(R.string.white_3));
                tv0.setText(context.getString(R.string.white_4));
                tv1.setText(context.getString(R.string.white_5));

                // Five rows, positions 0 to 4, stay visible.
                Ll2.setVisibility(View.GONE);
                Ll3.setVisibility(View.GONE);

                tvTitle.setText(context.getString(R.string.setting_bai));
                break;
            case 5:

                tv_3.setText(context.getString(R.string.setting_s0));
                tv_2.setText(context.getString(R.string.normall_1));
                tv_1.setText(context.getString(R.string.normall_2));
                tv0.setText(context.getString(R.string.normall_3));

                // Like type 3, this keeps four rows, and it also reveals the extra type text view.
                Ll1.setVisibility(View.GONE);
                Ll2.setVisibility(View.GONE);
                Ll3.setVisibility(View.GONE);

                tvTitle.setText(context.getString(R.string.setting_zlgy));
                tvType.setVisibility(View.VISIBLE);
                break;
            case 6: //LIGHTING FREQUENCY
                tv_3.setText("50Hz");
                tv_2.setText("60Hz");

                // Only the top two rows stay, so sizes 0 and 1 are the usable positions; their
                // labels are fixed strings rather than resources.
                Ll_1.setVisibility(View.GONE);
                Ll0.setVisibility(View.GONE);
                Ll1.setVisibility(View.GONE);
                Ll2.setVisibility(View.GONE);
                Ll3.setVisibility(View.GONE);

                tvTitle.setText(context.getString(R.string.setting_gypl));
                break;
           case 8:

                tv_3.setText(context.getString(R.string.language_cha));
                tv_2.setText(context.getString(R.string.language_chi));
                tv_1.setText(context.getString(R.string.language_eng));
                tv0.setText(context.getString(R.string.language_deu));
                tv1.setText(context.getString(R.string.language_jap));

                // Five rows, positions 0 to 4, are kept for this type.
                Ll2.setVisibility(View.GONE);
                Ll3.setVisibility(View.GONE);

                tvTitle.setText(context.getString(R.string.setting_yysz));
                break;
        }


        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.update();
        // The popup is shown centered with no offset as the constructor's last step, so creating
        // an instance is enough to display it.
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
