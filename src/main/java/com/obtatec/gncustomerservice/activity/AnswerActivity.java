/*
 * Shows each question with its answer as one page of a swipeable ViewPager and opens at the page
 * chosen by the launching intent. When question_data.xml exists in the etc directory under the
 * system root, it is parsed with DOM so that the i-th item element fills index i of both arrays.
 * When it is missing or cannot be parsed, the arrays come from bundled string resources.
 * initViewPager runs once from onCreate, after the layout is set, because it looks up the pager
 * inside that layout.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.Utils;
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

public class AnswerActivity extends Activity {

    /**
     * Parallel arrays: the entries at index i of mQuestions and mAnswers make up the same page.
     */
    String[] mQuestions;
    String[] mAnswers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("AnswerActivity->onCreate");
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pager);
        initViewPager();
    }

    private void initViewPager() {
        ViewPager mViewPager = (ViewPager)findViewById(R.id.context);
        ArrayList<View> views = new ArrayList<View>();
        Resources res = getResources();

        String rootPath = Environment.getRootDirectory()
                + "/etc/GN_CustomerService/";
        String qstnPath = rootPath + "question_data.xml";
        
        File quesFile = new File(qstnPath);
        if (quesFile.exists()) {
            Log.d("read data xml begin");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(quesFile);
                Element root = document.getDocumentElement();

                // Collects every item element under the root, at any depth, in document order.
                // Both arrays are sized to this count.
                NodeList items = root.getElementsByTagName("item");

                int rawsNum = items.getLength();
                Log.d("raws = " + rawsNum);
                mQuestions = new String[rawsNum];
                mAnswers = new String[rawsNum];

                for (int i = 0 ; i < rawsNum ; i++) {
                    Element item = (Element)items.item(i);
                    NodeList childsNodes = item.getChildNodes();

                    // Only element children are read. Whitespace text nodes between tags fail the
                    // node-type check below.
                    for (int j = 0 ; j < childsNodes.getLength() ; j++) {
                        Node node = childsNodes.item(j);

                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element childNode = (Element)node;

                            // An element with no child node, such as an empty <answer/>, shows the
                            // literal text "empty".
                            String nodeValue = "empty";
                            if (childNode.getFirstChild() != null) {
                                // Only the first child's value is used, so text after a nested
                                // element or comment inside question or answer is dropped.
                                nodeValue = childNode.getFirstChild().getNodeValue();
                            }

                            if ("question".equals(node.getNodeName())) {
                                mQuestions[i] = nodeValue;
                            } else if ("answer".equals(childNode.getNodeName())) {
                                mAnswers[i] = nodeValue;
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mQuestions == null) {
            // Fallback when the file is missing or could not be parsed. The answer array is chosen
            // by comparing Build.MODEL with the exact string below, and any other model gets the
            // default array.
            mQuestions = res.getStringArray(R.array.question);
            String model = android.os.Build.MODEL;
            if (model.equals("GN878")) {
                mAnswers = res.getStringArray(R.array.answer_new);
            } else {
                mAnswers = res.getStringArray(R.array.answer);
            }
        }

        // Paging is driven by the question count. An item without an answer element shows an
        // empty answer.
        for (int i = 0 ; i < mQuestions.length ; i++) {
            View v = getLayoutInflater().inflate(R.layout.answer_item, null);
            TextView question = (TextView)v.findViewById(R.id.item_q);
            question.setText(getString(R.string.question) + mQuestions[i]);
            TextView answer = (TextView)v.findViewById(R.id.item_a);
            answer.setText(mAnswers[i] == null ? "" : mAnswers[i].trim());
            views.add(v);
        }
        mViewPager.setAdapter(new ViewPagerAdapter(views));
        // Page index sent by the caller under LIST_POSITION. It defaults to 0, the first question,
        // when the extra is absent.
        int position = getIntent().getIntExtra(Utils.LIST_POSITION, 0);
        Log.i("position->" + position);
        mViewPager.setCurrentItem(position);
    }

}
