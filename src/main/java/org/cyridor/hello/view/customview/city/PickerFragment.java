package org.cyridor.hello.view.customview.city;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;

/**
 * Three wheels for province, city and district from cascades.json. Confirm gives the listener the
 * code of the deepest chosen level and the names joined together; cancel only tells it so.
 */
public class PickerFragment extends Fragment {

    public interface ChooseListener {
        void choose(String value, String label);

        void cancel();
    }

    private ChooseListener chooseListener;
    private NumberPicker npProvince;
    private NumberPicker npCity;
    private NumberPicker npDistrict;
    private Code2Str.Area[] provinces = new Code2Str.Area[0];

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_picker, container, false);
        npProvince = view.findViewById(R.id.np_province);
        npCity = view.findViewById(R.id.np_city);
        npDistrict = view.findViewById(R.id.np_district);
        npProvince.setOnValueChangedListener((picker, oldVal, newVal) -> showCities());
        npCity.setOnValueChangedListener((picker, oldVal, newVal) -> showDistricts());
        view.findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> {
            if (chooseListener != null) {
                chooseListener.cancel();
            }
        });
        view.findViewById(R.id.tv_picker_ok).setOnClickListener(v -> confirm());

        // The file is read off the main thread; the wheels fill once it is parsed.
        final Context context = inflater.getContext().getApplicationContext();
        AppExecutors.getInstance().diskIO().execute(() -> {
            final Code2Str.Area[] areas = Code2Str.getAreas(context);
            AppExecutors.getInstance().mainThread().post(() -> {
                provinces = areas;
                fill(npProvince, provinces);
                showCities();
            });
        });
        return view;
    }

    private void confirm() {
        if (chooseListener == null) {
            return;
        }
        Code2Str.Area province = selected(npProvince, provinces);
        if (province == null) {
            chooseListener.choose(null, null);
            return;
        }
        Code2Str.Area city = selected(npCity, province.children);
        Code2Str.Area district = city == null ? null : selected(npDistrict, city.children);
        StringBuilder label = new StringBuilder(province.label);
        String value = province.value;
        if (city != null) {
            label.append(city.label);
            value = city.value;
        }
        if (district != null) {
            label.append(district.label);
            value = district.value;
        }
        chooseListener.choose(value, label.toString());
    }

    private void showCities() {
        Code2Str.Area province = selected(npProvince, provinces);
        fill(npCity, province == null ? null : province.children);
        showDistricts();
    }

    private void showDistricts() {
        Code2Str.Area province = selected(npProvince, provinces);
        Code2Str.Area city = province == null ? null : selected(npCity, province.children);
        fill(npDistrict, city == null ? null : city.children);
    }

    private static Code2Str.Area selected(NumberPicker picker, Code2Str.Area[] areas) {
        if (areas == null || areas.length == 0) {
            return null;
        }
        return areas[picker.getValue()];
    }

    private static void fill(NumberPicker picker, Code2Str.Area[] areas) {
        String[] names;
        if (areas == null || areas.length == 0) {
            names = new String[]{""};
        } else {
            names = new String[areas.length];
            for (int i = 0; i < areas.length; i++) {
                names[i] = areas[i].label;
            }
        }
        // The old names must go before the range shrinks, or the picker reads past their end.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }
}
