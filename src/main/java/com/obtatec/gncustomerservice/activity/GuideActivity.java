/*
 * Shows a two-page guide screen, a grid of manual topics and a list of questions, held in a
 * ViewPager and mirrored by two action bar tabs. Swiping selects the matching tab through the page
 * listener, and picking a tab moves the pager through onTabSelected, so tab order and page order
 * must match. Question titles come from an XML file under the system root directory when it exists
 * and parses, otherwise from a string array resource. Tapping a grid cell or a list row starts
 * ManualActivity or AnswerActivity with the tapped position as an extra.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.adapter.GridViewAdapter;
import com.obtatec.gncustomerservice.adapter.ListViewAdapter;
import com.obtatec.gncustomerservice.adapter.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GuideActivity extends Activity implements
		ActionBar.TabListener {

	private ActionBar mActionBar;
	private ViewPager mViewPager;
	private GridView mManualGrid;
    /**
     * Question titles for the list, one slot per item element; stays null until the XML parse
     * allocates it, and null is what triggers the resource fallback.
     */
    String[] mQuestions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("GuideActivity->onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		
		// The pager must exist before the tabs are added, because adding the first tab selects it,
		// which calls onTabSelected and uses mViewPager.
		initViewPager();
		initActionbar();
	}

	private void initActionbar(){
		mActionBar = getActionBar();
		// Tab mode with the home icon and title hidden leaves the bar showing only the two tabs.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
			
		// Tabs are added manual first, then question, matching page indexes 0 and 1 in
		// initViewPager.
		Tab manual = mActionBar.newTab().setText(R.string.tab_manual); 
		Tab question = mActionBar.newTab().setText(R.string.tab_question); 
		manual.setTabListener(this);
		question.setTabListener(this);
		mActionBar.addTab(manual);
		mActionBar.addTab(question);
	}
	
	private void initViewPager(){
		mViewPager = (ViewPager)findViewById(R.id.context);
		
		// Both pages are inflated without a parent and handed to the pager adapter as ready-made
		// views.
		View manualView = getLayoutInflater().inflate(R.layout.manual, null);
		View questionView = getLayoutInflater().inflate(R.layout.question, null);
		initGrid(manualView);
		initListView(questionView);
		
		ArrayList<View> views = new ArrayList<View>();
		views.add(manualView);
		views.add(questionView);
		mViewPager.setAdapter(new ViewPagerAdapter(views));
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab bar in step with swipes; position 0 is the manual grid and 1 the
				// question list.
				mActionBar.setSelectedNavigationItem(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void initGrid(View manualView){
		mManualGrid = (GridView)manualView.findViewById(R.id.manual_grid);
		mManualGrid.setAdapter(new GridViewAdapter(GuideActivity.this));
		mManualGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("grid position->" + position);
				Intent manualIntent = new Intent(GuideActivity.this, ManualActivity.class);
				// ManualActivity reads this position to pick which manual folder to show.
				manualIntent.putExtra("grid_position", position);
				startActivity(manualIntent);
			}
		});
	}
	private void initListView(View questionView){
        // getRootDirectory gives the system root, usually /system, so the file is looked for at
        // /system/etc/GN_CustomerService/question_data.xml.
        String rootPath = Environment.getRootDirectory() + "/etc/GN_CustomerService/";
        String qstnPath = rootPath + "question_data.xml";

        File quesFile = new File(qstnPath);

	    if (quesFile.exists()){
	        Log.d("read data xml begin");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep the parser from resolving external entities where supported.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // A parser that rejects these features still goes on to parse; the failure is only
                // logged.
                e.printStackTrace();
            }
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(quesFile);

                Element root = doc.getDocumentElement();
                // getElementsByTagName matches item elements at any depth in document order, and
                // their count fixes the array length.
                NodeList items = root.getElementsByTagName("item");
                int rawsNum  = items.getLength();
                Log.d("raws = " + rawsNum);

                mQuestions = new String[rawsNum];

                for(int i = 0; i < rawsNum; i++){
                    Element item = (Element)items.item(i);
                    NodeList childsNodes = item.getChildNodes();

                    for(int j = 0; j < childsNodes.getLength(); j++) {
                        Node node = childsNodes.item(j);

                        if(node.getNodeType() == Node.ELEMENT_NODE){
                            Element childNode = (Element) node;

                            // An element with no child node, such as an empty question element,
                            // yields the literal text empty.
                            String value = "empty";
                            if (childNode.getFirstChild() != null) {
                                value = childNode.getFirstChild().getNodeValue();
                            }

                            // Only a question child is kept and other child elements are ignored;
                            // for an item holding a question with text How to reset at index 0,
                            // mQuestions[0] becomes How to reset.
                            if ("question".equals(node.getNodeName())) {
                                mQuestions[i] = value;
                            }
                        }
                    }
                }

            } catch (ParserConfigurationException e) {
                // Parse and I/O errors are only logged; if one occurs before the array is
                // allocated, mQuestions stays null and the resource array is used.
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached both when the file is missing and when parsing failed before allocation.
        if (mQuestions == null) {
            mQuestions = getResources().getStringArray(R.array.question);
        }

		ListView list = (ListView)questionView.findViewById(R.id.question_list);
		list.setAdapter(new ListViewAdapter(this, mQuestions));
		list.setDivider(getResources().getDrawable(R.drawable.divider_horizontal_holo_light));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("list position->" + position);
				Intent answerIntent = new Intent(GuideActivity.this, AnswerActivity.class);
				// The row index is the only value passed to AnswerActivity.
				answerIntent.putExtra("list_position", position);
				startActivity(answerIntent);
			}
		});
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Tab position equals page index because both were added in the same order.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab arg0, FragmentTransaction arg1) {
		
	}

	@Override
	public void onTabReselected(Tab arg0, FragmentTransaction arg1) {
		
	}

}
