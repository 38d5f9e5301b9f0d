/*
 * Inflates the feedback form and keeps references to its title and description fields, send button
 * and type spinner. The nested listener records the spinner's current choice as text in
 * selected_type.
 */
package pk.com.zalroto.androidapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class FeedbackFragment extends Fragment {

    private EditText Title_Feedback;
    private EditText Description_Feedback;
    private Button Send_Feedback;
    private Spinner spinner;
    private String selected_type;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        Title_Feedback = (EditText) view.findViewById(R.id.title_feedback);
        Description_Feedback = (EditText) view.findViewById(R.id.description_feedback);
        Send_Feedback = (Button) view.findViewById(R.id.send_feedback);
        spinner = (Spinner) view.findViewById(R.id.spinner_feedback);
        // A Spinner also reports its initial selection, so selected_type is normally set as soon
        // as the form is laid out.
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        return view;

    }

    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            // Stores the adapter item's toString, which is the label itself when the adapter holds
            // strings.
            selected_type = parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }


}
