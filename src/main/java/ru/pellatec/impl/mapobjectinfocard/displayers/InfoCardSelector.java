/*
 * Enumerates the child fragments that can fill the map object info card. selectView walks every
 * constant, showing the chosen one and hiding the rest, and records the choice in a static field.
 * Each constant supplies the id of its fragment. Several constants override prepare to adjust
 * shared views, such as the photo section, the background and the go and to-here buttons. On each
 * selectView call, every constant runs prepare before its fragment is looked up again and stored
 * in the per-constant field that getFragment returns.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCardSizesCalculator;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.view.MapView;

public enum InfoCardSelector {
    Stopping {
        @Override
        protected int getViewId() {
            return R.id.stopping_fragment_in_map_object_info_card;
        }
    },
    SearchingResult {
        @Override
        protected int getViewId() {
            return R.id.search_result_fragment_in_map_object_info_card;
        }
    },
    RouteTips {
        @Override
        protected void prepare(boolean show, FragmentActivity activity) {
            super.prepare(show, activity);
            // The base prepare has just reset the shared views, so this only hides the photo
            // section and shows the go button.
            if (show) {
                activity.findViewById(R.id.photo_image_section).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_go).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected int getViewId() {
            return R.id.route_tips_in_map_object_info_card;
        }
    },
    TransportRoute {
        @Override
        protected int getViewId() {
            return R.id.public_transport_route_pathes_fragment_in_map_object_info_card;
        }
    },
    Organization {
        @Override
        protected void prepare(boolean show, FragmentActivity activity) {
            super.prepare(show, activity);
            if (show) {
                activity.findViewById(R.id.photo_image_section).setVisibility(View.GONE);
                activity.findViewById(R.id.layout_to_here).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected int getViewId() {
            return R.id.organization_detailed_info;
        }
    },
    LaunchMenu {
        @Override
        protected void prepare(boolean show, FragmentActivity activity) {
            // super.prepare is not called here, so the default reset of the photo section and
            // buttons does not run for this constant. Showing it switches to the launch-menu
            // height factor, hides the base background and turns off the expander's medium state.
            if (show) {
                MapObjectInfoCardSizesCalculator.useLaunchMenuMinimumHeightFactor();
                activity.findViewById(R.id.base_content_background).setVisibility(View.GONE);
                MovementBehaviorController controller = ((MapActivity) MapView.getActivity()).getInfoCardBehaviorController();
                if (controller != null) {
                    controller.getExpander().setHasMediumState(false);
                }
            }
        }

        @Override
        protected int getViewId() {
            return R.id.info_card_launch_menu;
        }
    };

    /**
     * Static, so every constant shares it; it holds the last argument passed to selectView and is
     * null before the first call.
     */
    private static InfoCardSelector viewThatWasSelected;

    /**
     * Set for each constant by getResourceFragment during every selectView call; null until then.
     */
    private Fragment fragment;

    /**
     * Every constant is shown or hidden before the choice is stored. The returned type is an
     * unchecked cast: the caller's target type must match the fragment registered under that id,
     * or a ClassCastException surfaces at the call site.
     */
    public static <T extends Fragment> T selectView(InfoCardSelector viewThatWasSelected, FragmentActivity activity) {
        for (InfoCardSelector viewSelector : values())
            viewSelector.view(viewSelector == viewThatWasSelected, activity);
        InfoCardSelector.viewThatWasSelected = viewThatWasSelected;
        return viewThatWasSelected.getFragment();
    }

    public static InfoCardSelector getSelectedView() {
        return viewThatWasSelected;
    }

    public <T extends Fragment> T getFragment() {
        return (T) fragment;
    }

    protected void prepare(boolean show, FragmentActivity activity) {
        // Runs only when showing; a hidden constant leaves the shared views as they are.
        if (show) {
            MovementBehaviorController controller = ((MapActivity) MapView.getActivity()).getInfoCardBehaviorController();
            if (controller != null) {
                controller.getExpander().setHasMediumState(true);
            }
            MapObjectInfoCardSizesCalculator.useDefaultMinimumHeightFactor();
            activity.findViewById(R.id.base_content_background).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.photo_image_section).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.layout_go).setVisibility(View.GONE);
            activity.findViewById(R.id.layout_to_here).setVisibility(View.GONE);
        }
    }

    private void view(boolean show, FragmentActivity activity) {
        prepare(show, activity);
        // The null branch covers only a found fragment that has no view yet; getResourceFragment
        // throws if either fragment lookup finds nothing.
        final View view = getResourceFragment(activity);
        if (view != null) {
            if (show)
                view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.GONE);
        } else {
            Log.e("error", "null view");
        }
    }

    // Looks up this selector's child fragment inside the info card fragment and remembers it.
    private View getResourceFragment(FragmentActivity activity) {
        fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.info_card_fragment)
                .getChildFragmentManager()
                .findFragmentById(getViewId());
        return fragment.getView();
    }

    /**
     * Returns the id of this constant's child fragment within the info card fragment.
     */
    protected abstract int getViewId();
}
