package DalriDor.App;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

class ProgressLabelListener implements SeekBar.OnSeekBarChangeListener {
	final SeekBarDialog m;
	private final int stepSize;
	private final TextView label;
	private final int labelText;
	private final boolean float10;
	private final Activity act;
	private final int minValue;

	ProgressLabelListener(SeekBarDialog level, boolean float10, TextView label, int minValue, int stepSize, Activity act, int labelText) {
		this.m=level;
		this.float10=float10;
		this.label=label;
		this.minValue=minValue;
		this.stepSize=stepSize;
		this.act=act;
		this.labelText=labelText;
	}

	// Shows the value snapped to the step size, in tenths when float10 is set, followed by the unit text
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(float10) {
			// The division is integer, so the value rounds down to a whole step. minValue 0,
			// progress 37, stepSize 5 gives 7*5 = 35, shown as "3.5" with float10. A stepSize of 0
			// throws ArithmeticException.
			label.setText(Float.toString((int)Math.ceil((minValue+progress)/stepSize)*stepSize/10.0F)+act.getResources().getString(labelText));
		} else {
			label.setText(Integer.toString((int)Math.ceil((minValue+progress)/stepSize)*stepSize)+act.getResources().getString(labelText));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
