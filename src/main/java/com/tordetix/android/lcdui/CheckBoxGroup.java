/*
 * Shows a titled multiple-choice list on Android: a vertical layout holds a title text view above
 * a list view whose adapter keeps one CheckBox per element. Each CheckBox is both the stored
 * element and the row the list displays, so text and checked state are read from and written to
 * the boxes themselves. The numOfItems counter is kept in step with the adapter by insert, delete
 * and deleteAll, and it bounds the index checks and the loops over selections. Images and fonts
 * are accepted but not stored.
 */
package com.tordetix.android.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** Multiple-choice group backed by a list of check boxes. */
public class CheckBoxGroup extends GroupItem {

    private MIDlet midlet;

    private LinearLayout view;

    private TextView titleView;

    private int fitPolicy;

    /**
     * Count of elements, kept equal to the adapter's count; insert accepts positions from 0 up to
     * and including this value.
     */
    private int numOfItems = 0;

    private int highlightedItemIndex = -1;

    private ArrayAdapterEx<CheckBox> checkBoxAdpt;

    private ListView listView;
    
    /**
     * initialize internal field
     * 
     * @param title
     *            is passed to super constructor.
     */
    public CheckBoxGroup(String title) {
        super(title);
        listView = new ListView(MIDlet.DEFAULT_ACTIVITY);
        // Rows need no inflation: getView hands back the stored CheckBox for that position and
        // ignores convertView, so each box carries its own text and checked state wherever it is
        // shown.
        checkBoxAdpt = new ArrayAdapterEx<CheckBox>(MIDlet.DEFAULT_ACTIVITY, MIDlet.DEFAULT_TOOLKIT.getResourceId("layout.textviewcontent")) {
            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        };
        listView.setAdapter(checkBoxAdpt);
        titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
        MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(titleView);
        
        view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setText(title);
        view.addView(titleView);
        view.addView(listView);
    }

    /**
     * initialize internal field.
     * 
     * @param title
     *            of the group
     * @param stringElements
     *            of the list
     * @param imageElements
     *            of the list
     */
    public CheckBoxGroup(String title, String[] stringElements, Image[] imageElements) {
        this(title);
        // Strings are appended in array order; when imageElements is given it is indexed in step
        // with stringElements.
        for (int i = 0; i < stringElements.length; i++) {
            if (imageElements == null) {
                append(stringElements[i], null);
            } else {
                append(stringElements[i], imageElements[i]);
            }
        }
    }

    /**
     * returns View.
     * 
     * @return the layout holding the title and the list
     */
    public View getView() {
        return view;
    }

    public void init(MIDlet midlet, ViewGroup group) {
        this.midlet = midlet;

    }

    // returns last index of the string.
    public int append(String stringElement, Image imageElement) {
        // After insert increments numOfItems, numOfItems - 1 is the position just filled; with two
        // elements the new one goes to index 2 and 2 is returned.
        insert(numOfItems, stringElement, imageElement);
        return numOfItems - 1;
    }

    public void delete(int elementNum) {
        // The box at that position is looked up first so the adapter can remove that object, then
        // the counter drops by one.
        checkBoxAdpt.remove(checkBoxAdpt.getItem(elementNum));
        numOfItems--;
        checkBoxAdpt.notifyDataSetChanged();
    }

    public void deleteAll() {
        numOfItems = 0;
        highlightedItemIndex = -1;
        checkBoxAdpt.clear();
        checkBoxAdpt.notifyDataSetChanged();
    }

    public Font getFont(int elementNum) {
        return null;
    }

    public Image getImage(int elementNum) {
        return null;
    }

    public String getString(int elementNum) {
        return checkBoxAdpt.getItem(elementNum).getText().toString();
    }

    public void insert(int elementNum, String stringElement, Image imageElement) {
        // elementNum equal to numOfItems is allowed and appends at the end; with 3 elements,
        // positions 0 to 3 are accepted.
        if (elementNum < 0 || elementNum > numOfItems) {
            throw new IndexOutOfBoundsException();
        }
        if (stringElement == null) {
            throw new NullPointerException();
        }
        CheckBox checkbox = new CheckBox(MIDlet.DEFAULT_ACTIVITY);
        checkbox.setText(stringElement);
        // The image argument is not used; only the text is kept on the new box.
        checkBoxAdpt.insert(checkbox, elementNum);

        
        numOfItems++;
        checkBoxAdpt.notifyDataSetChanged();
    }

    public void dispose() {

    }

    public void set(int index, String stringElement, Image imageElement) {
        checkBoxAdpt.getItem(index).setText(stringElement);
    }

    public boolean isSelected(int elementNum) {
        return checkBoxAdpt.getItem(elementNum).isChecked();
    }

    public int size() {
        return checkBoxAdpt.getCount();
    }

    public int getSelectedIndex() {
        int firstSelectedIndex = -1;
        // Scans in list order and stops at the first checked box, so with boxes 1 and 3 checked
        // the result is 1; -1 means none is checked.
        for (int i = 0; i < numOfItems; i++) {
            if (checkBoxAdpt.getItem(i).isChecked()) {
                firstSelectedIndex = i;
                break;
            }
        }
        return firstSelectedIndex;
    }

    public int getSelectedFlags(boolean[] selectedArray) {
        if (selectedArray == null) {
            throw new NullPointerException();
        }
        if (selectedArray.length < numOfItems) {
            throw new IllegalArgumentException();
        }
        int numElementsSelected = 0;
        // Slots past numOfItems are set to false; with 3 elements where the second and third are
        // checked and an array of 5, the array becomes false, true, true, false, false and 2 is
        // returned.
        for (int i = 0; i < selectedArray.length; i++) {
            selectedArray[i] = (i < numOfItems) ? checkBoxAdpt.getItem(i).isChecked() : false;
            if (selectedArray[i]) {
                numElementsSelected++;
            }
        }
        return numElementsSelected;
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        checkBoxAdpt.getItem(elementNum).setChecked(selected);
    }

    /**
     * Sets each element's state from its flag.
     */
    public void setSelectedFlags(boolean[] selectedArray) {
        if (selectedArray == null) {
            throw new NullPointerException();
        }
        if (selectedArray.length < numOfItems) {
            throw new NullPointerException();
        }
        // An empty group has nothing to set.
        if (numOfItems == 0) {
            return;
        }
        // Only the first numOfItems flags are read; extra entries are ignored.
        for (int i = 0; i < numOfItems; i++) {
            setSelectedIndex(i, selectedArray[i]);
        }
    }

    public void setFont(int elementNum, Font font) {

    }

    /**
     * The policy is only stored and returned; nothing in the layout reads it.
     */
    public void setFitPolicy(int fitPolicy) {
        this.fitPolicy = fitPolicy;
    }

    public int getFitPolicy() {
        return fitPolicy;
    }

}
