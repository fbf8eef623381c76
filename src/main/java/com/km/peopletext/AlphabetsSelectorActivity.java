/*
 * A single input screen: onCreate binds the word field, and onDone reads it at tap time and either
 * shows a prompt or starts the next screen. This activity is not finished, so back returns to it
 * with the word still typed.
 */
package com.km.peopletext;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.textoverphotp.R;

/**
 * Asks for the word to write in letter pictures and opens PeopleTextScreen with it as "name".
 * An empty word is refused.
 */
public class AlphabetsSelectorActivity extends AppCompatActivity {

    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphabets_selector);
        nameInput = (EditText) findViewById(R.id.editText_word);
    }

    public void onDone(View view) {
        String name = nameInput.getText().toString();
        // Only a truly empty string is refused; a word made of spaces is passed on as it is.
        if (name.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_writesomething), Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, PeopleTextScreen.class).putExtra("name", name));
    }
}
