/*
 * Lets the user edit or delete one SyncRecord. onCreate reads the record from the intent into the
 * annotation field and copies its text into an EditText. The toolbar menu then works on that same
 * field: save writes the edited text back into the record and hands it to
 * RecipeRepository.saveAnnotation, while delete asks for confirmation before calling
 * RecipeRepository.deleteAnnotation with the record's id. Either completed action finishes the
 * activity.
 */
package com.tordemex.tablet.library.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.SyncRecord;

/**
 * Edits the text of one SyncRecord passed in the "annotationExtra" parcelable extra. Without that
 * extra the activity finishes at once.
 */
public class AnnotationActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent extra. Save changes its text in place before the same
     * object goes to the repository.
     */
    private SyncRecord annotation;
    private EditText annotationText;

    /**
     * Callback that hands one SyncRecord to a listener. It is nested here so other classes can
     * refer to it as AnnotationActivity.AnnotationClickListener.
     */
    public interface AnnotationClickListener {
        void accept(SyncRecord annotation);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_annotation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clearing the logo leaves only the up arrow and the title in the toolbar.
        toolbar.setLogo(null);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        annotationText = findViewById(R.id.annotation_textview);

        if (getIntent() != null && getIntent().hasExtra("annotationExtra")) {
            annotation = getIntent().getParcelableExtra("annotationExtra");
        }
        else {
            // The return stops onCreate before annotation.getText(), which would fail on the null
            // field.
            finish();
            return;
        }

        // The field starts with the stored text and takes focus so typing can begin directly.
        annotationText.setText(annotation.getText());
        annotationText.requestFocus();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.annotation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.annotation_menu_del) {
            // The dialog is shown without blocking, so deletion happens later, in the
            // positive-button listener, after this method has returned true.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.annotation_delete);
            builder.setMessage(R.string.annotation_delete_message);
            builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only a record with a non-negative id is deleted and closes the screen.
                    // Otherwise the confirmation does nothing and the activity stays open.
                    if (annotation.getId() >= 0) {
                        RecipeRepository.deleteAnnotation(annotation.getId());
                        finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Choosing "no" only closes the dialog. The record and the screen stay as they
                    // were.
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
        else if (item.getItemId() == R.id.annotation_menu_save) {
            // The record picks up the field's current text only here, so edits reach the
            // repository only through this menu item.
            annotation.setText(annotationText.getText().toString());
            RecipeRepository.saveAnnotation(annotation);
            finish();
        }
        else if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and closes without saving, so unsaved edits are dropped.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
