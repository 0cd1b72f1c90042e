/*
 * Shows each MemberInfo as a row with its name, group name, formatted registration date and a
 * radio button, and keeps a single selected row. Tapping a row checks its button, stores the
 * position in selectedPosition, and unchecks every other visible row; rows bound later are checked
 * only if they match that position.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class RadioListAdapter extends ArrayAdapter<MemberInfo> {
  
  int layoutId;     // xml 파일로부터 레이아웃을 전개하는데 필요..
  ArrayList<MemberInfo> items;       // 항목을 저장.
  Context context;  // 등록일 표시 형식 변환에 사용
  /**
   * Starts at 0, so the first row shows as checked before any tap.
   */
  int selectedPosition = 0;        // 기본 선택으로 0번째 항목 선택.
  public RadioListAdapter(Context context, int layoutResource, 
        ArrayList<MemberInfo> items) {
    super(context, layoutResource, items);    // 부모 클래스 초기화
    
    // 참조 변수 초기화하는 작업
    this.context=context;
    this.items=items;
    this.layoutId=layoutResource;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view=convertView;
    if(view==null) {
      // 레이아웃 시스템 서비스 얻어오기
      LayoutInflater vi = (LayoutInflater)getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
      // 레이아웃 전개
      view = vi.inflate(layoutId, null);
    }
    
    // 화면에 보여질 위젯 변수 선언
    final RadioButton radioButton=(RadioButton)view.findViewById(R.id.menu_selected);
    LinearLayout radio_item=(LinearLayout)view.findViewById(R.id.select_list);
    TextView txtRemoteId=(TextView)view.findViewById(R.id.txt_name);
    TextView txtGroupName=(TextView)view.findViewById(R.id.txt_group_name);
    TextView txtRegDate=(TextView)view.findViewById(R.id.txt_reg_date);
    // Stays the current time when parsing fails, so an unparsable RegDate is displayed as now.
    Date regTime=new Date();
    try {
    	 regTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(items.get(position).RegDate+"");
    }
    catch(Exception e) {}
    
    // 위젯에 보여질 내용 지정
    txtRemoteId.setText(items.get(position).Name);
    txtGroupName.setText(items.get(position).GroupName);
    txtRegDate.setText("" + FamyCommonUtil.setDateToDisp(this.context, regTime.getTime(), 8));
    
    // 레이아웃 클릭 시(선택 버튼 클릭과 동일한 처리를 보여주기 위해...)
    radio_item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        radioButton.setChecked(true);
        selectedPosition = position;
        // Only child views currently attached to the parent are visited; rows bound later get
        // their state from the last line of getView.
        for (int i = 0; i < parent.getChildCount(); i++) {
          // Identity comparison skips the tapped row, which was just checked.
          if (parent.getChildAt(i).findViewById(R.id.menu_selected) == radioButton) {
            continue;
          }
          else {
            RadioButton rb = (RadioButton) parent.getChildAt(i).
              findViewById(R.id.menu_selected);  // 선택 안된 radio 들은 false 처리
            rb.setChecked(false);
          }
        }
      }
    });
    // 선택된 항목만 체크 (맨처음에는 0번째를 선택한 것으로 지정)
    radioButton.setChecked(position == selectedPosition);
    return(view);
  }
}
