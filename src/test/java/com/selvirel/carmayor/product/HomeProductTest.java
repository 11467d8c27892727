/*
 * Checks the home tab, the brand and series pickers, model search and lists, and the product
 * detail against the stub server. home launches, taps away the first-use tip and waits for the
 * hot-brand grid. openHotBrand, openSeries and openDetail build on each other to reach a brand's
 * series, a model list and a detail by index into the grid and lists. listCount, clickRow,
 * gridNames and brandRows read adapters directly, building each row with getView instead of using
 * laid-out children. Web pages are checked by fetching the URL the web view was given and reading
 * the served HTML. Paging tests call a fragment's onLoad and onRefresh directly, with pages of
 * ten.
 */
package com.selvirel.carmayor.product;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.view.SelectCarType;
import com.selvirel.carmayor.view.home.SearchCarTypeFragment;
import com.selvirel.carmayor.view.image.ImageDetailFragment;
import com.selvirel.carmayor.view.third.PinnedHeaderListView;
import com.selvirel.carmayor.view.product.CommentListFragment;
import com.selvirel.carmayor.view.product.ProductListFragment;
import com.selvirel.carmayor.view.product.insurance.CarInsuranceFragment;
import com.selvirel.carmayor.view.product.maintaince.CarMaintainceFragment;
import com.selvirel.carmayor.view.product.price.CarPriceFragment;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab, the brand and series pickers, model search and lists, the product detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeProductTest {

	/**
	 * The model name that the hot-car chart shows and that row 4 of grid brand 2's first series
	 * opens.
	 */
	private static final String SAGITAR = "速腾 2016款 1.4T 运动型";

	@Test
	public void homeTabShowsBannersHotCarsAndTheHotCarTrend() throws Exception {
		Host h = home();
		List<AdsModel> ads = App.getInstance().getDataCacheService().get("Product_AdvList");
		// Three ads in the cache and three children in the banner's indicator row.
		assertEquals(3, ads.size());
		assertEquals(3, ((ViewGroup) h.find(R.id.buycar_vb)).getChildCount());
		assertEquals(Arrays.asList("奥迪", "宝马", "大众", "丰田"), gridNames((GridView) h.find(R.id.cartype_list)));

		// The price trend is a request of its own: wait until its chart shows.
		h.waitFor(() -> h.text(R.id.hotcar_Name).length() > 0);
		assertEquals(SAGITAR, h.text(R.id.hotcar_Name));
		CombinedChart chart = (CombinedChart) h.find(R.id.buycar_chat);
		assertEquals(6, chart.getData().getXValCount());
		assertEquals("2026-07", chart.getData().getXVals()[0]);
		// Highlighting the first point of the first data set shows its price as a toast.
		chart.highlightValue(0, 0);
		assertEquals("159800.0元", Host.toast());

		// Each entry opens a web page or a fragment, and back returns to home so the next id can
		// be found.
		h.click(R.id.problems);
		assertEquals("帮助中心", webPageTitle(h));
		h.back();
		h.click(R.id.insur_buy);
		assertEquals("免费领取礼包", webPageTitle(h));
		h.back();
		h.click(R.id.quick_buycar);
		assertTrue(h.topIs("QuickMapFragment"));
		h.back();
		h.click(R.id.selection_car);
		assertTrue(h.topIs("SelectCartool"));
		h.back();
		h.click(R.id.near_merchants);
		assertTrue(h.topIs("HomeMapFragment"));
		h.back();
		h.click(R.id.type_more);
		assertTrue(h.topIs("SelectCarType"));
	}

	@Test
	public void bannerOpensItsPromotionPage() throws Exception {
		Host h = home();
		ViewGroup pager = (ViewGroup) h.find(R.id.buycar_viewpage);
		// Gives the pager time to create its pages before a child is clicked.
		h.advance(100);
		assertTrue(pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		h.idle();
		assertTrue(h.loadedUrl().contains("/ads/promotion/"));
		assertEquals("活动详情", webPageTitle(h));
	}

	@Test
	public void firstUseTipCoversTheHomeTabOnlyOnce() {
		// A plain launch and not home(), which would dismiss the tip this test checks.
		Host h = Host.launchToMain();
		assertEquals(View.VISIBLE, h.find(R.id.home_frist).getVisibility());
		assertEquals(View.GONE, h.find(R.id.conversion).getVisibility());
		h.click(R.id.home_frist);
		assertEquals(View.GONE, h.find(R.id.home_frist).getVisibility());
		assertEquals(View.VISIBLE, h.find(R.id.conversion).getVisibility());
		// The tip writes "homefrist" false to the "user_info" preferences, which is what keeps it
		// from showing again.
		assertTrue(!App.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("homefrist", true));
	}

	@Test
	public void brandPickerGroupsByLetterSearchesAndOpensTheSeriesDrawer() {
		Host h = home();
		h.click(R.id.type_more);
		ListView list = (ListView) h.find(R.id.listView);
		h.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Five rows. The second B brand has no letter because it shares the B section with the row
		// before it.
		assertEquals(Arrays.asList("A 奥迪", "B 宝马", "本田", "D 大众", "F 丰田"), brandRows(list));

		PinnedHeaderListView.PinnedHeaderAdapter pinned = (PinnedHeaderListView.PinnedHeaderAdapter) list.getAdapter();
		View header = LayoutInflater.from(h.activity).inflate(R.layout.pinned_header, null);
		// Position 2 lies in the B section, so the pinned header takes the letter "B"; 255 is the
		// alpha passed in.
		pinned.configurePinnedHeader(header, 2, 255);
		assertEquals("B", ((TextView) header.findViewById(R.id.txtFirst)).getText().toString());
		assertEquals(2, pinned.getPinnedHeaderState(0));
		assertEquals(1, pinned.getPinnedHeaderState(1));
		View letters = h.find(R.id.myLetterListView);
		assertTrue(letters.getHeight() > 0);
		// The touch falls in the middle of the fifth of 27 equal bands of the bar's height, and
		// the list then selects position 3.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 4.5f / 27, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, letters.getHeight() * 4.5f / 27, 0));
		h.advance(100);
		assertEquals(3, list.getSelectedItemPosition());

		h.type(R.id.editSearch, "宝");
		// The search box filters the rows to the single matching brand, and clearing it brings
		// back all five.
		assertEquals(Arrays.asList("B 宝马"), brandRows(list));
		h.type(R.id.editSearch, "");
		assertEquals(5, list.getAdapter().getCount());

		// Row 3 opens the drawer for that brand, whose adapter holds two makers.
		clickRow(h, list, 3);
		assertEquals("大众", h.text(R.id.txtBrandName));
		ListView drawer = (ListView) h.find(R.id.drawerListView);
		h.waitFor(() -> drawer.getAdapter().getCount() == 2);
		View maker = drawer.getAdapter().getView(0, null, drawer);
		assertEquals("一汽-大众", ((TextView) maker.findViewById(R.id.txtCarType)).getText().toString());
		ViewGroup series = (ViewGroup) maker.findViewById(R.id.subContainer);
		assertEquals("速腾", ((TextView) series.getChildAt(0).findViewById(R.id.type_name)).getText().toString());
		series.getChildAt(0).performClick();
		// The first series' list shows a full first page of 10 models.
		h.waitFor(() -> h.topIs("ProductListFragment") && listCount(h) == 10);
	}

	@Test
	public void resetSendsTheAllBrandsChoiceBackToTheHomeTab() {
		Host h = home();
		h.click(R.id.type_more);
		ListView list = (ListView) h.find(R.id.listView);
		h.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		h.click(R.id.txtReset);
		h.idle();
		assertTrue(h.topIs("MainFragment"));
		// Reset stores "Require" 3 and "Brand_ID" "0" in the "user_info" preferences before
		// returning to the main tabs.
		assertEquals(3, App.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("Require", 0));
		assertEquals("0", App.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("Brand_ID", ""));
	}

	@Test
	public void hotCarOpensItsSeriesAndASeriesOpensItsModels() {
		Host h = home();
		openHotBrand(h, 1);
		assertEquals("宝马", h.text(R.id.title));
		ListView list = (ListView) h.find(R.id.brandlist);
		View maker = list.getAdapter().getView(0, null, list);
		assertEquals("华晨宝马", ((TextView) maker.findViewById(R.id.txtCarType)).getText().toString());
		ViewGroup series = (ViewGroup) maker.findViewById(R.id.subContainer);
		assertEquals(2, series.getChildCount());
		View row = series.getChildAt(0);
		assertEquals("宝马3系", ((TextView) row.findViewById(R.id.type_name)).getText().toString());
		// The price cell shows a range as two numbers with two decimals each, joined by "--".
		assertTrue(((TextView) row.findViewById(R.id.type_price)).getText().toString().matches("\\d+\\.\\d\\d--\\d+\\.\\d\\d"));
		row.performClick();
		// This series has four models, fewer than a page.
		h.waitFor(() -> h.topIs("ProductListFragment") && listCount(h) == 4);
	}

	@Test
	public void modelSearchPagesAndOpensTheDetail() {
		Host h = home();
		h.click(R.id.type_more);
		h.click(R.id.search_car);
		assertTrue(h.topIs("SearchCarTypeFragment"));
		h.type(R.id.editSearch, "大众 速腾");
		h.click(R.id.search_button);
		h.waitFor(() -> listCount(h) == 10);
		ListView rows = (ListView) h.find(R.id.listView);
		// Row 1 of the results carries its engine text among the row's texts.
		assertTrue(Host.texts(rows.getAdapter().getView(1, null, rows)).contains("发动机:1.8T"));
		SearchCarTypeFragment search = h.fragment(SearchCarTypeFragment.class);
		search.onLoad();
		// The first onLoad adds the last 2 results; the second adds none, shows the no-more toast
		// and leaves 12.
		h.waitFor(() -> listCount(h) == 12);
		search.onLoad();
		h.waitFor(() -> "暂无该品牌车型的产品销售".equals(Host.toast()));
		assertEquals(12, listCount(h));

		clickRow(h, (ListView) h.find(R.id.listView), 4);
		h.waitFor(() -> h.topIs("ProductDetailFragment") && h.text(R.id.txtProductName_d).equals(SAGITAR));
		// The detail's loading view is gone only once its data has arrived.
		h.waitFor(() -> h.find(R.id.progressContainer).getVisibility() == View.GONE);
	}

	@Test
	public void searchForAnUnknownNameShowsTheNoDataMessage() {
		Host h = home();
		h.click(R.id.type_more);
		h.click(R.id.search_car);
		h.type(R.id.editSearch, "特斯拉");
		h.click(R.id.search_button);
		h.waitFor(() -> "暂无该品牌车型的产品销售".equals(Host.toast()));
		// No results leave the adapter null or empty, and listCount counts both as 0.
		assertEquals(0, listCount(h));
	}

	@Test
	public void modelListLoadsMoreAndRefreshes() {
		Host h = home();
		openSeries(h, 2, 0, 0);
		h.waitFor(() -> listCount(h) == 10);
		ProductListFragment list = h.fragment(ProductListFragment.class);
		list.onLoad();
		h.waitFor(() -> listCount(h) == 12);
		list.onLoad();
		h.waitFor(() -> "该车系无更多产品销售".equals(Host.toast()));
		assertEquals(12, listCount(h));
		// A refresh drops back to the first page, so 12 rows become 10.
		list.onRefresh();
		h.waitFor(() -> listCount(h) == 10);
		View row = ((ListView) h.find(R.id.listView)).getAdapter().getView(4, null, (ListView) h.find(R.id.listView));
		assertEquals(SAGITAR, ((TextView) row.findViewById(R.id.txtProductName))
				.getText().toString());
		// The price cell uses digit grouping with two decimals.
		assertEquals("1,000.00", ((TextView) row.findViewById(R.id.txtPrice)).getText().toString());
	}

	@Test
	public void seriesWithoutModelsShowsTheEmptyMessage() {
		Host h = home();
		openHotBrand(h, 3);
		ListView list = (ListView) h.find(R.id.brandlist);
		View maker = list.getAdapter().getView(0, null, list);
		ViewGroup series = (ViewGroup) maker.findViewById(R.id.subContainer);
		// The last series row of brand 3's first maker has no price. Clicking it still opens the
		// model list, shows the empty toast and gives 0 rows.
		View empty = series.getChildAt(series.getChildCount() - 1);
		assertEquals("暂无报价", ((TextView) empty.findViewById(R.id.type_price)).getText().toString());
		empty.performClick();
		h.waitFor(() -> "该车系暂无产品销售".equals(Host.toast()));
		assertTrue(h.topIs("ProductListFragment"));
		assertEquals(0, listCount(h));
	}

	@Test
	public void productDetailShowsTheModelAddsToCartAndShares() throws Exception {
		Host h = home();
		h.login("13800000001", "123456");
		// Back to the home tab after logging in, since the helpers look for the hot-brand grid
		// there.
		h.click(R.id.tabHome);
		openDetail(h, 2, 0, 0, 4);
		assertEquals(SAGITAR, h.text(R.id.txtProductName_d));
		assertEquals("15.98万", h.text(R.id.txtPrice_d));
		// The promotion line arrives in a reply of its own, so it is waited for.
		h.waitFor(() -> h.text(R.id.title1_d).equals("促销 本月下订即送全年保养一次"));
		h.waitFor(() -> h.text(R.id.product_comment_concent).equals("速腾性价比很高，团购价满意。"));
		assertEquals(5, ((RatingBar) h.find(R.id.product_ratingBar)).getRating(), 0);
		assertEquals(View.GONE, h.find(R.id.none_comment).getVisibility());
		assertEquals("大众车市长小李", h.text(R.id.product_comment_name));

		h.find(R.id.button_two_d).performClick();
		// The second tab switches the detail's promotion line to its own text.
		h.waitFor(() -> h.text(R.id.title1_d).equals("促销 续保送500元加油卡"));

		h.click(R.id.btnAddShopCar_d);
		h.waitFor(() -> "已加入购物车".equals(Host.toast()));

		h.click(R.id.btnhome_d);
		// Host.popup is read twice because the second call returns the popup showing after "more
		// share" was tapped.
		Host.popup().getContentView().findViewById(R.id.moreShare).performClick();
		Host.popup().getContentView().findViewById(R.id.shareWXFriend).performClick();
		h.idle();
		UMSocialService.PostedShare share = UMSocialService.getLastPostedShare();
		assertEquals(SAGITAR, share.title);
		assertTrue(share.targetUrl, share.targetUrl.endsWith("/ads/teambuy/30105"));
		// The shared page is fetched from the stub server and must contain the model name.
		assertTrue(page(share.targetUrl).contains(SAGITAR));

		h.click(R.id.btnLabel_d);
		assertTrue(page(h.loadedUrl()).contains("本月下订即送全年保养一次"));
		h.back();
		h.click(R.id.btnShopping_d);
		h.waitFor(() -> h.topIs("MainFragment") && h.texts().contains(SAGITAR));
	}

	@Test
	public void detailAsksForLoginBeforeCartAndShowsNoMayorCommentsLoggedOut() {
		Host h = home();
		openDetail(h, 2, 0, 0, 4);
		h.click(R.id.btnAddShopCar_d);
		// Logged out, adding to the cart only shows the login prompt string.
		assertEquals(App.getInstance().getString(R.string.islogin), Host.toast());
		h.advance(500);
		// After the replies land, the no-comment view shows because logged-out users get no mayor
		// comments.
		assertEquals(View.VISIBLE, h.find(R.id.none_comment).getVisibility());
	}

	@Test
	public void tabsShowPriceParamsInsuranceAndMaintenance() {
		Host h = home();
		openDetail(h, 2, 0, 0, 4);
		CarPriceFragment price = h.fragment(CarPriceFragment.class);
		ListView params = (ListView) price.getView().findViewById(R.id.comfing_listview);
		h.waitFor(() -> params.getVisibility() == View.VISIBLE && params.getAdapter().getCount() > 0);
		View first = params.getAdapter().getView(0, null, params);
		assertEquals("15.98万", ((TextView) first.findViewById(R.id.deparamContent)).getText().toString());
		CombinedChart priceChart = (CombinedChart) price.getView().findViewById(R.id.price_chart);
		h.waitFor(() -> priceChart.getData() != null);
		assertEquals(6, priceChart.getData().getXValCount());
		priceChart.highlightValue(5, 0);
		// Highlighting the sixth point shows its price as a toast.
		assertEquals("154500.0元", Host.toast());

		price.getView().findViewById(R.id.all_params).performClick();
		h.waitFor(() -> h.topIs("ParamsFragment") && h.texts().contains("7挡双离合"));
		h.back();

		h.find(R.id.button_two_d).performClick();
		CarInsuranceFragment insurance = h.fragment(CarInsuranceFragment.class);
		CombinedChart insChart = (CombinedChart) insurance.getView().findViewById(R.id.insur_chart);
		h.waitFor(() -> insChart.getData() != null);
		assertEquals(3, insChart.getData().getDataSetByIndex(0).getEntryCount());
		assertEquals("平安保险", ((TextView) insurance.getView().findViewById(R.id.company_a)).getText().toString());
		assertEquals("人保财险", ((TextView) insurance.getView().findViewById(R.id.company_b)).getText().toString());
		// The first insurance entry reads 1918 before btn3 and 5433 after it, so btn3 replaces the
		// chart's data and sets text starting with "全险".
		assertEquals(1918f, insChart.getData().getDataSetByIndex(0).getEntryForXIndex(0).getVal(), 0.01);
		insurance.getView().findViewById(R.id.btn3).performClick();
		assertTrue(((TextView) insurance.getView().findViewById(R.id.insur_content)).getText().toString().startsWith("全险"));
		assertEquals(5433f, insChart.getData().getDataSetByIndex(0).getEntryForXIndex(0).getVal(), 0.01);

		h.find(R.id.button_three_d).performClick();
		CarMaintainceFragment maintain = h.fragment(CarMaintainceFragment.class);
		CombinedChart mChart = (CombinedChart) maintain.getView().findViewById(R.id.maintai_chart);
		h.waitFor(() -> mChart.getData() != null);
		// Only checks that the maintenance chart has more than one x value.
		assertTrue(mChart.getData().getXValCount() > 1);
	}

	@Test
	public void commentsListWithRatingHeaderAndImageViewer() {
		Host h = home();
		// Logged out there is no mayor: the bar lists all of the model's comments.
		openDetail(h, 0, 0, 0, 0);
		h.click(R.id.product_comment_button);
		assertTrue(h.topIs("CommentListFragment"));
		ListView all = (ListView) h.find(R.id.listView);
		h.waitFor(() -> all.getAdapter().getCount() == 2);
		assertEquals("车市长老王很专业，价格比4S店报价低不少。",
				((TextView) all.getAdapter().getView(1, null, all).findViewById(R.id.txtContent)).getText().toString());
		// Four backs pop the comment list, the detail, the model list and the brand screen.
		for (int i = 0; i < 4; i++) {
			h.back();
		}
		h.login("13800000001", "123456");
		h.click(R.id.tabHome);
		openDetail(h, 0, 0, 0, 0);
		h.waitFor(() -> h.text(R.id.product_comment_concent).length() > 0);
		h.click(R.id.product_comment_button);
		assertTrue(h.topIs("CommentListFragment"));
		ListView list = (ListView) h.find(R.id.listView);
		h.waitFor(() -> list.getAdapter().getCount() == 2);
		View head = list.getAdapter().getView(0, null, list);
		// Logged in, row 0 of the list is a rating header for the mayor, and row 1 is the comment.
		assertEquals("1", ((TextView) head.findViewById(R.id.txtSummary)).getText().toString());
		assertEquals("奥迪车市长老王", ((TextView) head.findViewById(R.id.comment_tuan_name)).getText().toString());
		assertEquals("奥迪", ((TextView) head.findViewById(R.id.comment_tuan_brand)).getText().toString());
		assertEquals(5, ((RatingBar) head.findViewById(R.id.ratingBar_comment)).getRating(), 0);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("车市长老王很专业，价格比4S店报价低不少。", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
		ViewGroup images = (ViewGroup) row.findViewById(R.id.imgContainer);
		assertEquals(1, images.getChildCount());
		assertEquals(5, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);

		h.fragment(CommentListFragment.class).onLoad();
		h.advance(500);
		// Loading more adds nothing, so the count stays 2.
		h.waitFor(() -> list.getAdapter().getCount() == 2);

		images.getChildAt(0).performClick();
		h.idle();
		assertTrue(h.topIs("ImageDetailFragment"));
		// The viewer shows "1/1" and gets the comment's one image URL in its "images" argument.
		assertTrue(h.texts().contains("1/1"));
		assertEquals(Arrays.asList("http://www.carsite.example/carmayor/images/comment/5001.jpg"),
				h.fragment(ImageDetailFragment.class).getArguments().getStringArrayList("images"));
	}

	@Test
	public void webPagesLoadWhatTheServerServes() throws Exception {
		Host h = home();
		h.login("13800000001", "123456");
		h.click(R.id.tabHome);
		h.click(R.id.insur_buy);
		String url = h.loadedUrl();
		// Logged in, the page URL uses https and carries the user id.
		assertTrue(url, url.startsWith("https://") && url.contains("userid=1001"));
		assertTrue(page(url).contains("小明"));
		h.back();
		openDetail(h, 2, 0, 0, 4);
		CarPriceFragment price = h.fragment(CarPriceFragment.class);
		price.getView().findViewById(R.id.whyselect_are).performClick();
		h.idle();
		assertEquals("为什么选择我们", webPageTitle(h));
	}

	@Test
	public void welcomeGiftBannerOpensTheUsersGiftPage() {
		Host h = Host.launchToCarWelcome().loginOnCarWelcome("13800000001", "123456");
		ViewPager pager = (ViewPager) h.find(R.id.viewPager2);
		// Moves the pager one page on and clicks the view with id 1 inside it, which loads the
		// gift page with the user id.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		h.idle();
		pager.findViewById(1).performClick();
		String url = h.loadedUrl();
		assertTrue(url, url.startsWith("https://www.autoshop.example/carmayor/ads/freegift?userid=1001&tokenid="));
	}

	// ------------------------------------------------------------------ helpers

	/** Launches to the main tabs, taps the first-use tip away and waits for the hot cars. */
	private static Host home() {
		Host h = Host.launchToMain();
		// The tip only shows until it is first dismissed, so it is clicked only when visible.
		if (h.find(R.id.home_frist).getVisibility() == View.VISIBLE) {
			h.click(R.id.home_frist);
		}
		GridView grid = (GridView) h.find(R.id.cartype_list);
		// The grid fills once the hot-brand reply arrives.
		h.waitFor(() -> grid.getAdapter().getCount() > 0);
		return h;
	}

	private static void openHotBrand(Host h, int index) {
		GridView grid = (GridView) h.find(R.id.cartype_list);
		// The click goes to the image inside a freshly built grid cell, where the app's listener
		// sits, not through the grid's item click.
		grid.getAdapter().getView(index, null, grid).findViewById(R.id.cartype_image).performClick();
		h.idle();
		// The brand screen counts as open only once its series list has rows.
		h.waitFor(() -> h.topIs("SelectBrand") && ((ListView) h.find(R.id.brandlist)).getAdapter().getCount() > 0);
	}

	private static void openSeries(Host h, int brand, int maker, int series) {
		openHotBrand(h, brand);
		ListView list = (ListView) h.find(R.id.brandlist);
		View row = list.getAdapter().getView(maker, null, list);
		((ViewGroup) row.findViewById(R.id.subContainer)).getChildAt(series).performClick();
		h.idle();
		h.waitFor(() -> h.topIs("ProductListFragment"));
	}

	private static void openDetail(Host h, int brand, int maker, int series, int model) {
		openSeries(h, brand, maker, series);
		// Waits until the list has a row at this index.
		h.waitFor(() -> listCount(h) > model);
		clickRow(h, (ListView) h.find(R.id.listView), model);
		h.waitFor(() -> h.topIs("ProductDetailFragment") && h.text(R.id.txtProductName_d).length() > 0);
	}

	private static int listCount(Host h) {
		ListView list = (ListView) h.find(R.id.listView);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static void clickRow(Host h, ListView list, int pos) {
		View v = list.getAdapter().getView(pos, null, list);
		// Calls the list's item click listener with a freshly built row and its id, as a tap on
		// that row would.
		list.performItemClick(v, pos, list.getAdapter().getItemId(pos));
		h.idle();
	}

	private static List<String> gridNames(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.cartype_name)).getText().toString());
		}
		return out;
	}

	/** Brand rows as "letter name", the letter only where the row shows its section header. */
	private static List<String> brandRows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView first = (TextView) row.findViewById(R.id.txtFirst);
			String name = ((TextView) row.findViewById(R.id.text)).getText().toString();
			// A row gets its letter only where it starts a section, for example "B 宝马" followed by
			// a row with only its name.
			out.add(first.getVisibility() == View.VISIBLE ? first.getText() + " " + name : name);
		}
		return out;
	}

	/** The title of the page the web view was given, as the server serves it. */
	private static String webPageTitle(Host h) throws Exception {
		String html = page(h.loadedUrl());
		int a = html.indexOf("<title>"), b = html.indexOf("</title>");
		// Seven is the length of "<title>". If either tag is missing, the whole page is returned.
		return a < 0 || b < 0 ? html : html.substring(a + 7, b);
	}

	private static String page(String url) throws Exception {
		// A plain GET whose body is decoded as UTF-8. read returns -1 at the end, which stops the
		// loop; getInputStream throws on an error status.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
