/*
 * Pages a ViewPager over three arrival lists, regional, train and bus, each backed by its own
 * ArrivalAdapter and a prebuilt ArrivalViewPagerView. Only lists with items get a page. A page's
 * index is its enum ordinal minus the number of empty pages before it. Arrivals and entries are
 * routed by category, with metro going to trains. notifyDataSetChanged prunes expired rows,
 * rebuilds the tabs with icons and reselects the page of the category that was showing.
 */
package com.zenrorel.transport_dk.arrival.adapters;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.arrival.views.ArrivalViewPagerView;
import com.zenrorel.transport_dk.utils.CustomBus;

import java.util.ArrayList;
import java.util.List;

public class ArrivalViewpagerAdapter extends PagerAdapter {
    private final Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Indexed by enum ordinal: 0 regional, 1 train, 2 bus, for both titles and icons.
     */
    private final int[] titleResIds = new int[] {R.string.tab_regional,R.string.trains,R.string.tab_bus};
    private final int[] iconResIds = new int[] {R.drawable.ic_regional_train,R.drawable.ic_train,R.drawable.ic_bus};

    /**
     * The ordinals are the page positions when all three lists have items.
     */
    private enum ViewPagerPage {
        REGIONAL_TRAIN,
        TYPE_TRAIN,
        TYPE_BUS;
    }

    public final ArrivalAdapter trainAdapter,busAdapter,otherTrainAdapter;

    private ArrivalViewPagerView trainView, busView, regionalView;

    public ArrivalViewpagerAdapter(Context context, CustomBus bus) {
        super();

        this.context = context;

        busAdapter = new ArrivalAdapter(context, bus, Arrival.Category.TYPE_BUS);
        trainAdapter = new ArrivalAdapter(context, bus, Arrival.Category.TYPE_TRAIN);
        otherTrainAdapter = new ArrivalAdapter(context, bus, Arrival.Category.TYPE_OTHER_TRAIN);

        regionalView = new ArrivalViewPagerView(context, otherTrainAdapter, bus);
        trainView = new ArrivalViewPagerView(context, trainAdapter, bus);
        busView = new ArrivalViewPagerView(context, busAdapter, bus);
    }

    /**
     * Until this is called, currentCategory returns UNDEFINED, getPageIndex returns 0, selectPage
     * does nothing and tab setup is skipped.
     */
    public void attachPagers(ViewPager viewPager, TabLayout tabLayout) {
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
    }

    public boolean allEmpty() {
        return busAdapter.isListEmpty() && trainAdapter.isListEmpty() && otherTrainAdapter.isListEmpty();
    }

    /**
     * Maps the pager's position back through the dynamic indices; UNDEFINED when no page has that
     * position.
     */
    public Arrival.Category currentCategory() {
        if (viewPager == null) {
            return Arrival.Category.UNDEFINED;
        }
        int index = viewPager.getCurrentItem();

        if(index == busPageIndex()) {
            return Arrival.Category.TYPE_BUS;
        } else if(index == trainPageIndex()) {
            return Arrival.Category.TYPE_TRAIN;
        } else if(index == regionalPageIndex()) {
            return Arrival.Category.TYPE_OTHER_TRAIN;
        }

        return Arrival.Category.UNDEFINED;
    }

    public int getPageIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports where the view belongs after the counts change. For example, once the regional
        // list empties, trainView reports 0. A view whose list is empty gets POSITION_NONE so the
        // pager drops it.
        int index = pageIndexOf((ArrivalViewPagerView)object);
        if(index >= 0) return index;

        return POSITION_NONE;
    }

    private int pageIndexOf(ArrivalViewPagerView view) {
        if(view == regionalView) {
            return regionalPageIndex();
        } else if(view == trainView) {
            return trainPageIndex();
        } else if(view == busView) {
            return busPageIndex();
        }

        return -1;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Views are reused between instantiations; a View can have only one parent, so it is
        // detached first or addView would throw.
        ArrivalViewPagerView view = viewAt(position);
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null) parent.removeView(view);

        collection.addView(view);
        return view;
    }

    /**
     * Returns null for a position that matches no visible page.
     */
    private ArrivalViewPagerView viewAt(int index) {
        if(index == regionalPageIndex()) {
            return regionalView;
        } else if(index == trainPageIndex()) {
            return trainView;
        } else if(index == busPageIndex()) {
            return busView;
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == regionalPageIndex()) {
            return context.getString(titleResIds[0]);
        } else if(position == trainPageIndex()) {
            return context.getString(titleResIds[1]);
        } else if(position == busPageIndex()) {
            return context.getString(titleResIds[2]);
        }

        return "";
    }


    @Override
    public void notifyDataSetChanged() {
        // Runs first so that expired rows are gone before the pager asks getCount and
        // getItemPosition for the new layout.
        refreshAdapters();
        // Removes every page-change listener on the pager before setupWithViewPager adds the tab
        // layout's own.
        if(viewPager != null) viewPager.clearOnPageChangeListeners();

        try {
            super.notifyDataSetChanged();
        } catch(Exception e) {
            //Failures of the base notification are ignored
        }
        // The page is read by category after the pager has moved its current page to that page's
        // new index (getItemPosition), so the same category is reselected even if its index shifts.
        ViewPagerPage currentPage = currentPage();

        if(tabLayout != null) {
            // setupWithViewPager recreates the tabs from getPageTitle, so the icons have to be set
            // again after every call.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setIcon(tabIconFor(i));
            }
        }
        // Selects that category's page by its new index.
        selectPage(currentPage);
    }

    /**
     * Returns 0 as the icon for an index with no page.
     */
    private int tabIconFor(int index) {
        if(index == regionalPageIndex()) {
            return iconResIds[0];
        } else if(index == trainPageIndex()) {
            return iconResIds[1];
        } else if(index == busPageIndex()) {
            return iconResIds[2];
        }

        //Should never happen
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One page per non-empty list, from 0 to 3.
     */
    @Override
    public int getCount() {
        int result = 0;
        if(hasOtherTrains()) {
            result++;
        }
        if(hasTrains()) {
            result++;
        }
        if(hasBuses()) {
            result++;
        }

        return result;
    }

    /**
     * instantiateItem returns the view itself as the page key.
     */
    @Override
    public boolean isViewFromObject(View object, Object other) {
        return object == other;
    }

    public void setLoading(boolean isLoading) {
        regionalView.setIsLoading(isLoading);
        trainView.setIsLoading(isLoading);
        busView.setIsLoading(isLoading);
    }

    /**
     * Each addEntry already refreshes its own adapter; the single notifyDataSetChanged at the end
     * updates the pages and tabs once.
     */
    public void setEntries(List<BaseArrivalEntry> entries) {
        for(BaseArrivalEntry entry : entries) {
            switch (entry.category) {
                case TYPE_BUS:
                    busAdapter.addEntry(entry);
                    break;
                case TYPE_TRAIN:
                case TYPE_METRO:
                    trainAdapter.addEntry(entry);
                    break;
                case TYPE_OTHER_TRAIN:
                    otherTrainAdapter.addEntry(entry);
                    break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Collects bus, then train, then regional entries, which is not the page order.
     */
    public List<BaseArrivalEntry> allEntries() {
        ArrayList<BaseArrivalEntry> result = new ArrayList<>();

        result.addAll(busAdapter.getItems());
        result.addAll(trainAdapter.getItems());
        result.addAll(otherTrainAdapter.getItems());

        return result;
    }

    /**
     * Splits the arrivals by category and updates only the adapters that got some. Arrivals of any
     * other category are dropped.
     */
    public void updateArrivals(List<Arrival> arrivals) {
        List<Arrival> filteredBus = new ArrayList<>();
        List<Arrival> filteredTrain = new ArrayList<>();
        List<Arrival> filteredOthers = new ArrayList<>();

        for(Arrival arrival : arrivals) {
            switch (arrival.category) {
                case TYPE_BUS:
                    filteredBus.add(arrival);
                    break;
                case TYPE_METRO:
                case TYPE_TRAIN:
                    filteredTrain.add(arrival);
                    break;
                case TYPE_OTHER_TRAIN:
                    filteredOthers.add(arrival);
                    break;
            }
        }

        if(filteredBus.size() > 0) {
            busAdapter.updateArrivals(filteredBus);
        }
        if(filteredTrain.size() > 0) {
            trainAdapter.updateArrivals(filteredTrain);
        }
        if(filteredOthers.size() > 0) {
            otherTrainAdapter.updateArrivals(filteredOthers);
        }

        notifyDataSetChanged();
    }

    /**
     * Jumps without animation. An emptied page's index of -1 is clamped by ViewPager to the first
     * page.
     */
    private void selectPage(ViewPagerPage page) {
        if (viewPager == null) {
            return;
        }

        switch (page) {
            case TYPE_BUS:
                viewPager.setCurrentItem(busPageIndex(),false);
                break;
            case TYPE_TRAIN:
                viewPager.setCurrentItem(trainPageIndex(),false);
                break;
            case REGIONAL_TRAIN:
                viewPager.setCurrentItem(regionalPageIndex(),false);
                break;
        }
    }

    /**
     * With no pager attached, index 0 maps to whichever page is first. REGIONAL_TRAIN is returned
     * only when no page matches.
     */
    private ViewPagerPage currentPage() {
        int index = getPageIndex();

        if (index == busPageIndex()) {
            return ViewPagerPage.TYPE_BUS;
        } else if (index == trainPageIndex()) {
            return ViewPagerPage.TYPE_TRAIN;
        } else if (index == regionalPageIndex()) {
            return ViewPagerPage.REGIONAL_TRAIN;
        }

        return ViewPagerPage.REGIONAL_TRAIN;
    }

    public void refreshAdapters() {
        // The adapters are final fields set in the constructor, so these checks pass once it has
        // run.
        if (trainAdapter != null) {
            trainAdapter.removeExpiredEntries();
        }
        if (busAdapter != null) {
            busAdapter.removeExpiredEntries();
        }
        if (otherTrainAdapter != null) {
            otherTrainAdapter.removeExpiredEntries();
        }
    }

    /**
     * A list gets a page only when its adapter reports a non-zero item count.
     */
    public boolean hasTrains() {
        return trainAdapter != null && trainAdapter.getItemCount() != 0;
    }
    public boolean hasOtherTrains() {
        return otherTrainAdapter != null && otherTrainAdapter.getItemCount() != 0;
    }
    public boolean hasBuses() {
        return busAdapter != null && busAdapter.getItemCount() != 0;
    }

    // Page indices shift down for every empty page placed before them
    public int busPageIndex() {
        // For example, with trains and buses but no regional list the bus index is 2 - 1 = 1; with
        // buses only it is 0.
        if(!hasBuses()) return -1;

        int result = ViewPagerPage.TYPE_BUS.ordinal();
        if(!hasOtherTrains()) {
            result--;
        }
        if(!hasTrains()) {
            result--;
        }
        return result;
    }

    public int trainPageIndex() {
        // 1 with a regional page in front, otherwise 0.
        if(!hasTrains()) return -1;

        int result = ViewPagerPage.TYPE_TRAIN.ordinal();
        if(!hasOtherTrains()) {
            result--;
        }
        return result;
    }

    public int regionalPageIndex() {
        if(!hasOtherTrains()) return -1;
        // Regional is always first when present.
        return ViewPagerPage.REGIONAL_TRAIN.ordinal();
    }
}
