/*
 * Moves the object card between contracted, minimum, medium and maximum positions by changing the
 * top margin of the parent of the card's view, either through ViewMarginAnimator or at once. Each
 * target builds a start callback that reports the resulting visible height to listeners and an end
 * callback that records the reached expansion, with listeners fetched through CollectionFence
 * using the silently flag. Without animation the start callback, the margin change and the end
 * callback run in order inside expandTo, so getExpansion is already updated on return. With
 * animation the field keeps its old value until the end callback runs. Each target also switches
 * the top images, the text mode and the redraw of MapObjectInfoCard.
 */
package ru.pellatec.impl.mapobjectinfocard;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.Collection;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.system.CollectionFence;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.ViewMarginAnimator;

/**
 * Раскрывает и сворачивает карточку объекта, изменяя верхний отступ её контейнера.
 */
public final class Expander {

    private final ViewMarginAnimator marginAnimator;
    private final MapObjectInfoCard infoCard;
    private final View marginedView;
    private final MapObjectInfoCardSizesCalculator sizesCalculator;
    private final CollectionFence<BehaviorControllerListener> listeners;
    /**
     * Remembered by every expandTo call so that invalidate reapplies the current state with the
     * same animation choice.
     */
    private boolean lastExpansionWasAnimated;
    /**
     * When false, a MEDIUM request skips its break and falls into the MAXIMUM case.
     */
    private boolean hasMediumState = true;

    public Expander(
            MapObjectInfoCard infoCard, MapObjectInfoCardSizesCalculator sizesCalculator,
            Interpolator interpolator,
            Collection<BehaviorControllerListener> listeners) {
        this.infoCard = infoCard;
        this.sizesCalculator = sizesCalculator;
        // The margin is set on this parent, so its layout params must be
        // ViewGroup.MarginLayoutParams for the cast in setInfoCardTopMarginTo to succeed.
        this.marginedView = (View) infoCard.getView().getParent();
        this.marginAnimator = new ViewMarginAnimator(marginedView, 333, interpolator);
        this.listeners = new CollectionFence<BehaviorControllerListener>(listeners);
    }

    /**
     * Starts as CONTRACTED and is changed only inside end callbacks; the medium end callback
     * leaves it unchanged when the activity is gone.
     */
    private MovementBehaviorController.Expansion expansion = MovementBehaviorController.Expansion.CONTRACTED;

    public void invalidate() { // повторно применяет текущее состояние без уведомления слушателей
        expandTo(expansion, lastExpansionWasAnimated, true);
    }

    public void expandTo(MovementBehaviorController.Expansion expansion, boolean isAnimated) {
        expandTo(expansion, isAnimated, false);
    }

    private void expandTo(MovementBehaviorController.Expansion expansion, boolean isAnimated, boolean silently) {
        lastExpansionWasAnimated = isAnimated;
        // A null target is handled the same way as CONTRACTED.
        if (expansion == null) {
            contract(isAnimated, silently);
            return;
        }
        switch (expansion) {
            case CONTRACTED:
                contract(isAnimated, silently);
                break;
            case MINIMUM:
                expandToMinimumHeight(isAnimated, silently);
                break;
            case MEDIUM:
                if (hasMediumState) {
                    expandToMediumHeight(isAnimated, silently);
                    break;
                }
                // без среднего состояния раскрываем до максимума
            case MAXIMUM:
                expandToMaximumHeight(isAnimated, silently);
                break;
            default:
                // Reached only for a constant not handled by the cases above; the card is left
                // where it is.
                Log.e("4geo", "For some reason there is an additional GeoobjectInfoCard expansion status!");
        }
    }

    /**
     * Listeners hear both the start and the end, and the not-expanded top image is shown instead
     * of the expanded one.
     */
    private void contract(boolean isAnimated, final boolean silently) { /** Свернуть карточку */
        Runnable onStartCallback = new Runnable() {

            @Override
            public void run() {
                for (BehaviorControllerListener listener : listeners.getCollection(silently)) {
                    listener.onGeoobjectInfoCardContractingStarted();
                }
            }
        };
        Runnable onEndCallback = new Runnable() {

            @Override
            public void run() {
                // The state is recorded here rather than before the call, so during an animation
                // getExpansion still reports the previous state.
                expansion = MovementBehaviorController.Expansion.CONTRACTED;
                for (BehaviorControllerListener listener : listeners.getCollection(silently)) {
                    listener.onGeoobjectInfoCardContracted();
                }
            }
        };

        infoCard.getView().findViewById(R.id.top_image_not_expanded).setVisibility(View.VISIBLE);
        infoCard.getView().findViewById(R.id.top_image_expanded).setVisibility(View.INVISIBLE);

        int contractedInfoCardMargin = getContractedInfoCardMargin();

        if (isAnimated) {
            marginAnimator.marginTop(contractedInfoCardMargin, onStartCallback, onEndCallback);
        } else {
            setInfoCardTopMarginTo(contractedInfoCardMargin, onStartCallback, onEndCallback);
        }
    }

    /**
     * Places the card's top below the whole content area: with content height 1800 and top image
     * height 120 the margin is 1920.
     */
    private int getContractedInfoCardMargin() {
        return getContentHeight() + sizesCalculator.getTopImageHeight();
    }

    /**
     * Height of the activity's android.R.id.content view, the reference for every margin and
     * visible height here.
     */
    private int getContentHeight() {
        return infoCard.getActivity().findViewById(android.R.id.content).getHeight();
    }

    /**
     * Used for every target, not only contraction; it mirrors the animated path synchronously, and
     * setLayoutParams makes the new margin take effect.
     */
    private void setInfoCardTopMarginTo(int contractedInfoCardMargin, Runnable onStartCallback, Runnable onEndCallback) {
        onStartCallback.run();
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) marginedView.getLayoutParams());
        layoutParams.topMargin = contractedInfoCardMargin;
        marginedView.setLayoutParams(layoutParams);
        onEndCallback.run();
    }

    /**
     * Uses getMaximumMargin, because a larger top margin leaves less of the card visible.
     */
    private void expandToMinimumHeight(boolean isAnimated, final boolean silently) {
        Runnable onStartCallback = new Runnable() {

            @Override
            public void run() {
                for (BehaviorControllerListener listener : listeners.getCollection(silently)) {
                    // The reported height is the content height minus the margin, for example 1800
                    // - 1200 = 600.
                    listener.onGeoobjectInfoCardMinimumExpandingStarted(convertTopMarginToHeight(sizesCalculator.getMaximumMargin()));
                }
            }
        };
        Runnable onEndCallback = new Runnable() {

            @Override
            public void run() {
                expansion = MovementBehaviorController.Expansion.MINIMUM;
                // Without an activity the end listeners are skipped, but MINIMUM is still
                // recorded.
                if (infoCard.getActivity() != null) {
                    for (BehaviorControllerListener listener : listeners.getCollection(silently))
                        listener.onGeoobjectInfoCardMinimumExpandingEnded(convertTopMarginToHeight(sizesCalculator.getMaximumMargin()));
                }

            }
        };

        // Brief-text mode is set before redisplaySelection, so the header is rebuilt with
        // displayBriefTextOn.
        infoCard.unforceShowingOfAllText();
        infoCard.redisplaySelection();
        infoCard.getView().findViewById(R.id.top_image_not_expanded).setVisibility(View.VISIBLE);
        infoCard.getView().findViewById(R.id.top_image_expanded).setVisibility(View.INVISIBLE);

        int maximumMargin = sizesCalculator.getMaximumMargin();

        if (isAnimated) {
            marginAnimator.marginTop(maximumMargin, onStartCallback, onEndCallback);
        } else {
            setInfoCardTopMarginTo(maximumMargin, onStartCallback, onEndCallback);
        }
    }

    /**
     * Visible height below a given top margin; a margin larger than the content height gives a
     * negative value.
     */
    private int convertTopMarginToHeight(int topMargin) {
        return getContentHeight() - topMargin;
    }

    private void expandToMediumHeight(boolean isAnimated, final boolean silently) {
        Runnable onStartCallback = new Runnable() {

            @Override
            public void run() {
                for (BehaviorControllerListener listener : listeners.getCollection(silently)) {
                    listener.onGeoobjectInfoCardMediumExpandingStarted(convertTopMarginToHeight(sizesCalculator.getMediumMargin()));
                }
            }
        };

        Runnable onEndCallback = new Runnable() {

            @Override
            public void run() {
                // Unlike the minimum case, a missing activity here skips recording MEDIUM as well
                // as notifying the listeners.
                if (infoCard.getActivity() == null) {
                    return;
                }

                expansion = MovementBehaviorController.Expansion.MEDIUM;
                for (BehaviorControllerListener listener : listeners.getCollection(silently))
                    listener.onGeoobjectInfoCardMediumExpandingEnded(convertTopMarginToHeight(sizesCalculator.getMediumMargin()));
            }
        };

        infoCard.getView().findViewById(R.id.top_image_not_expanded).setVisibility(View.INVISIBLE);
        infoCard.getView().findViewById(R.id.top_image_expanded).setVisibility(View.VISIBLE);

        // Whole-text mode is set before the redraw, so the rebuilt header uses displayWholeTextOn.
        infoCard.forceShowingOfAllText();
        infoCard.redisplaySelection();
        int mediumMargin = sizesCalculator.getMediumMargin();

        if (isAnimated) {
            marginAnimator.marginTop(mediumMargin, onStartCallback, onEndCallback);
        } else {
            setInfoCardTopMarginTo(mediumMargin, onStartCallback, onEndCallback);
        }

        // Sent as soon as the change starts, whether animated or not, and also when invalidate
        // reapplies MEDIUM.
        GoogleAnalytics.sendEvent(infoCard.getActivity(),
                Mobile4geo.getAppContext().getString(R.string.ga_category_card),
                Mobile4geo.getAppContext().getString(R.string.ga_action_expand),
                Mobile4geo.getAppContext().getString(R.string.ga_label_expand_to_medium_height));

    }

    /**
     * Uses getMinimumMargin, the smallest top offset, so the largest part of the card is visible.
     * Only the start is reported to listeners; the end callback just records MAXIMUM.
     */
    private void expandToMaximumHeight(boolean isAnimated, final boolean silently) {
        Runnable onStartCallback = new Runnable() {

            @Override
            public void run() {
                for (BehaviorControllerListener listener : listeners.getCollection(silently)) {
                    listener.onGeoobjectInfoCardMaximumExpandingStarted(convertTopMarginToHeight(sizesCalculator.getMinimumMargin()));
                }
            }
        };
        Runnable onEndCallback = new Runnable() {

            @Override
            public void run() {
                expansion = MovementBehaviorController.Expansion.MAXIMUM;
            }
        };

        infoCard.getView().findViewById(R.id.top_image_not_expanded).setVisibility(View.INVISIBLE);
        infoCard.getView().findViewById(R.id.top_image_expanded).setVisibility(View.VISIBLE);

        infoCard.forceShowingOfAllText();
        infoCard.redisplaySelection();

        int minimumMargin = sizesCalculator.getMinimumMargin();

        if (isAnimated) {
            marginAnimator.marginTop(minimumMargin, onStartCallback, onEndCallback);
        } else {
            setInfoCardTopMarginTo(minimumMargin, onStartCallback, onEndCallback);
        }

        GoogleAnalytics.sendEvent(infoCard.getActivity(),
                Mobile4geo.getAppContext().getString(R.string.ga_category_card),
                Mobile4geo.getAppContext().getString(R.string.ga_action_expand),
                Mobile4geo.getAppContext().getString(R.string.ga_label_expand_to_max_height));

    }

    public MovementBehaviorController.Expansion getExpansion() {
        return expansion;
    }

    /**
     * Affects only later expandTo calls; the current position changes only on invalidate or the
     * next expandTo.
     */
    public void setHasMediumState(boolean hasMediumState) {
        this.hasMediumState = hasMediumState;
    }
}
