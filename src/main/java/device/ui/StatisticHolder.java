/*
 * Holds the views of a statistics row, found once by id, so binding code can set the title, value,
 * ranges, period choice and consumption controls directly. The constructor does every lookup and
 * keeps the root view in view. The header layout and the four period RadioButtons go into locals
 * only, so reaching them later takes a fresh lookup from view. An id absent from the inflated
 * layout leaves its field null. A view of another type under an id makes that cast throw
 * ClassCastException.
 */
package device.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public final class StatisticHolder extends RecyclerView.ViewHolder
{
    /**
     * The root row view, the same object that super(view) stores as itemView.
     */
    public final View view;
    /**
     * Period selector from the android-segmented library, a RadioGroup subclass; the day, week,
     * month and year buttons are its choices.
     */
    public final SegmentedGroup segmentedPeriod;
    public final TextView title;
    public final TextView range4;
    public final TextView statisticValue;
    /**
     * range1 to range4 are four separate labels, each looked up by its own id.
     */
    public final TextView range1;
    public final TextView range2;
    public final TextView range3;
    public final TextView rangeDate;
    public final TextView consumptionChange;
    public final LinearLayout headerProgressLayout;
    public final LinearLayout graphicLayout;
    public final LinearLayout dateRangeLayout;
    public final ProgressBar headerProgress;
    public final TableRow readConsumptionRow;
    public final TableRow advancedRow;
    public final Button readConsumptionButton;
    public final LinearLayout averageLayout;
    /**
     * averageTopSpace and averageBottomSpace are kept as plain Views, so any view type under those
     * ids works without a cast.
     */
    public final View averageTopSpace;
    public final View averageBottomSpace;
    public final TextView averageText;
    /**
     * Looked up last, but each lookup is independent, so the order of these assignments does not
     * matter.
     */
    public final ProgressBar readConsumptionProgress;

    public StatisticHolder(View view)
    {
        super(view);

        this.view = view;
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.header);
        this.segmentedPeriod = (SegmentedGroup) view.findViewById(R.id.segPeriodType);
        this.title = (TextView) view.findViewById(R.id.tvStatisticTitle);
        this.range4 = (TextView) view.findViewById(R.id.tvRange4);
        this.statisticValue = (TextView) view.findViewById(R.id.tvStatisticValue);
        this.range1 = (TextView) view.findViewById(R.id.tvRange1);
        this.range2 = (TextView) view.findViewById(R.id.tvRange2);
        this.range3 = (TextView) view.findViewById(R.id.tvRange3);
        this.rangeDate = (TextView) view.findViewById(R.id.tvRangeDate);
        this.consumptionChange = (TextView) view.findViewById(R.id.tvLastConsumptionChange);
        this.headerProgressLayout = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);
        this.graphicLayout = (LinearLayout) view.findViewById(R.id.layoutGraphic);
        this.dateRangeLayout = (LinearLayout) view.findViewById(R.id.linlaDateRange);
        this.headerProgress = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
        RadioButton btnDay = (RadioButton)view.findViewById(R.id.btnDay);
        RadioButton btnWeek = (RadioButton)view.findViewById(R.id.btnWeek);
        RadioButton btnMonth = (RadioButton)view.findViewById(R.id.btnMonth);
        RadioButton btnYear = (RadioButton)view.findViewById(R.id.btnYear);
        this.readConsumptionRow = (TableRow) view.findViewById(R.id.rowReadConsumption);
        this.advancedRow = (TableRow) view.findViewById(R.id.btnConsumptionAdvanced);
        this.readConsumptionButton = (Button) view.findViewById(R.id.btnReadConsumption);
        this.averageLayout = (LinearLayout) view.findViewById(R.id.linlaAverage);
        this.averageTopSpace = view.findViewById(R.id.spaceAverageTop);
        this.averageBottomSpace = view.findViewById(R.id.spaceAverageBottom);
        this.averageText = (TextView) view.findViewById(R.id.tvAverage);
        this.readConsumptionProgress =  (ProgressBar) view.findViewById(R.id.pbReadConsumption);
    }
}
