package DalriDor.App;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

class ProgressLabelListener implements SeekBar.OnSeekBarChangeListener {
	final SeekBarDialog dialog;
	private final int stepSize;
	private final TextView label;
	private final int unitId;
	private final boolean showFraction;
	private final Activity activity;
	private final int minValue;

	ProgressLabelListener(SeekBarDialog dialog, boolean showFraction, TextView label, int minValue, int stepSize, Activity activity, int unitId) {
		this.dialog=dialog;
		this.showFraction=showFraction;
		this.label=label;
		this.minValue=minValue;
		this.stepSize=stepSize;
		this.activity=activity;
		this.unitId=unitId;
	}

	// Shows the value snapped to the step size, in tenths when showFraction is set, followed by the unit text
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(showFraction) {
			// The division is integer, so the value rounds down to a whole step. minValue 0,
			// progress 37, stepSize 5 gives 7*5 = 35, shown as "3.5" with showFraction. A stepSize of 0
			// throws ArithmeticException.
			label.setText(Float.toString((int)Math.ceil((minValue+progress)/stepSize)*stepSize/10.0F)+activity.getResources().getString(unitId));
		} else {
			label.setText(Integer.toString((int)Math.ceil((minValue+progress)/stepSize)*stepSize)+activity.getResources().getString(unitId));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
