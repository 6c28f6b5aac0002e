/*
 * Reads the line's extras to title the action bar and shows the route image in a plain ImageView
 * drawn through a Matrix. Every touch goes to a ScaleGestureDetector whose callback limits the
 * total zoom. The scale field and the matrix are the shared state: scale holds the total zoom so
 * each step can be clamped, and matrix gathers the scalings applied around each pinch's focus.
 */
package com.talronia.one.check.one.bus.antibes.lite.image;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talronia.one.check.one.bus.antibes.lite.R;

/**
 * Route map of a line: extras "image" (a drawable id as text, "0" for none), "number" and "ligne".
 * Pinching zooms the image between its own size and four times it.
 */
public class TouchImageViewActivity extends SherlockActivity {
	/**
	 * Kept across gestures; each step post-multiplies a scaling, so a new zoom builds on the
	 * previous one.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Total zoom so far, held between 1 and 4 by onScale.
	 */
	private float scale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The id arrives as text, so a missing or non-numeric extra throws here and the screen
		// does not open.
		int image = Integer.parseInt(bundle.getString("image"));
		getSupportActionBar().setTitle("Ligne " + bundle.getString("number") + " : " + bundle.getString("ligne"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final ImageView imageView = new ImageView(this);
		// An id of 0 selects the trajetno placeholder image.
		imageView.setImageResource(image != 0 ? image : R.drawable.trajetno);
		// The MATRIX scale type makes the view draw through setImageMatrix, which onScale relies
		// on.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		setContentView(imageView);

		final ScaleGestureDetector detector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						// Clamps the wanted total zoom, then divides by the current total to get
						// the step. Example: scale 3.5 and a gesture factor of 1.5 give 5.25,
						// which is clamped to 4, so the step is 4 / 3.5 ≈ 1.14 and scale ends at
						// 4.
						float factor = Math.max(1f, Math.min(scale * d.getScaleFactor(), 4f)) / scale;
						scale *= factor;
						// Scaling about the fingers' focus keeps the point under them fixed on
						// screen.
						matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
						imageView.setImageMatrix(matrix);
						return true;
					}
				});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result marks the events it handled as consumed.
				return detector.onTouchEvent(event);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
