/*
 * Exports a known number of rows into a streaming Excel workbook by splitting them into sheets.
 * Each sheet is filled by one pool task that fetches consecutive pages through a Spring bean's
 * paging method and hands every row to a StreamingCallBack for cell writing. The constructors fix
 * rows per sheet and pages per sheet through caculateMaxNumExcelSheetRow and build a fixed-size
 * pool. read waits for every sheet task and shuts the pool down, after which exportToOutputStream
 * or exprotToZipOutputStream writes and disposes the workbook. Progress counters live in static
 * maps keyed by an optional export id, so other threads can poll them while read runs.
 */
package com.quatatec.couponservice.common.utils;

import com.quatatec.couponservice.service.StreamingCallBack;
import com.github.pagehelper.PageInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.util.ReflectionUtils;

public class StreamingExportExcelPageInfoUtil<T>{
	private Log log = LogFactory.getLog(getClass());
	/**
	 * Replaced by caculateMaxNumExcelSheetRow with a whole number of pages; the default of 1000000
	 * rows at 5000 per read stays 1000000.
	 */
	private Integer maxNumExcelSheetRow = 1000000;//一个sheet页的最大行数
	private Integer maxNumThreadPool = 1;
	private Integer perReadNum = 5000;//一次分页查询条数
	private Long totalNumData = 0L;//数据总条数
	/**
	 * Pages read per sheet, set together with maxNumExcelSheetRow; read uses it to turn a sheet
	 * index and a page offset into a global page number.
	 */
	private Integer perSheetQuery = 0;//一页sheet需分页查询次数
	/**
	 * A fixed-size pool is built in each constructor, and read shuts it down when it finishes.
	 */
	private ExecutorService es = null;
	/**
	 * Only the last 10 rows of each sheet stay in memory; earlier rows are flushed to temporary
	 * files that dispose removes.
	 */
	private SXSSFWorkbook wb = new SXSSFWorkbook(10);//内存中保留的行数
	private Object obj = new Object();//创建sheet的线程的同步锁
	/**
	 * Static, so progress is visible across instances and threads; each export id maps to its
	 * total row count here and to its running row counter in progressMap.
	 */
	private static Map<Object,Long> totalMap = new ConcurrentHashMap<>();
	private static Map<Object, AtomicLong> progressMap = new ConcurrentHashMap<>();
	private Object exportProcessId;

	/**
	 * perReadNum=5000
	 * @param totalNumData 查询总数量
	 */
	public StreamingExportExcelPageInfoUtil(Long totalNumData) {
		// Keeps the defaults of one thread and 1000000 rows per sheet; with an unbounded queue,
		// submit never rejects a task while the pool is running.
		caculateMaxNumExcelSheetRow(maxNumExcelSheetRow,perReadNum);
		this.totalNumData = totalNumData;
		es = new ThreadPoolExecutor(this.maxNumThreadPool, this.maxNumThreadPool, 0L, TimeUnit.MILLISECONDS,
				  new LinkedBlockingQueue<Runnable>(),
				  new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * 
	 * @param perReadNum 一次分页查询条数
	 * @param totalNumData 查询总数量
	 */
	public StreamingExportExcelPageInfoUtil(Integer perReadNum, Long totalNumData) {
		this.perReadNum = perReadNum;
		caculateMaxNumExcelSheetRow(maxNumExcelSheetRow,perReadNum);
		this.totalNumData = totalNumData;
		es = new ThreadPoolExecutor(this.maxNumThreadPool, this.maxNumThreadPool, 0L, TimeUnit.MILLISECONDS,
				  new LinkedBlockingQueue<Runnable>(),
				  new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * 
	 * @param maxNumExcelSheetRow 单个sheet最大行数
	 * @param perReadNum 一次分页查询条数
	 * @param totalNumData 查询总数量
	 */
	public StreamingExportExcelPageInfoUtil(Integer maxNumExcelSheetRow, Integer perReadNum, Long totalNumData) {
		this.perReadNum = perReadNum;
		// The requested row limit reaches the field only through this calculation, so a limit
		// below perReadNum (divide of 0) leaves the 1000000 default and leaves perSheetQuery at 0.
		caculateMaxNumExcelSheetRow(maxNumExcelSheetRow,perReadNum);
		this.totalNumData = totalNumData;
		es = new ThreadPoolExecutor(this.maxNumThreadPool, this.maxNumThreadPool, 0L, TimeUnit.MILLISECONDS,
				  new LinkedBlockingQueue<Runnable>(),
				  new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * 
	 * @param maxNumThreadPool 单次导出最大开启线程个数
	 * @param maxNumExcelSheetRow 单个sheet最大行数
	 * @param perReadNum 一次分页查询条数
	 * @param totalNumData 查询总数量
	 */
	public StreamingExportExcelPageInfoUtil(Integer maxNumThreadPool, Integer maxNumExcelSheetRow, Integer perReadNum,
			Long totalNumData) {
		this.perReadNum = perReadNum;
		caculateMaxNumExcelSheetRow(maxNumExcelSheetRow, perReadNum);
		// Assigned before the pool is built, so the pool gets this size.
		this.maxNumThreadPool = maxNumThreadPool;
		this.totalNumData = totalNumData;
		es = new ThreadPoolExecutor(this.maxNumThreadPool, this.maxNumThreadPool, 0L, TimeUnit.MILLISECONDS,
				  new LinkedBlockingQueue<Runnable>(),
				  new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * 用于判断与计算 每页sheet查询多少次
	 * @param maxNumExcelSheetRow 每页sheet最大行数
	 * @param perReadNum 一次分页查询条数
	 */
	protected void caculateMaxNumExcelSheetRow(Integer maxNumExcelSheetRow,Integer perReadNum) {
		// Worked cases: 1000 rows at 300 per read gives divide 3 with remainder 100, and
		// 4*300=1200 is below 524288, so the result is 1200 rows and 4 pages per sheet; 600000 at
		// 7000 gives 85 with remainder 5000, and 86*7000=602000, so it becomes 595000 rows and 85
		// pages.
		int divide = maxNumExcelSheetRow/perReadNum;//分页查询次数
		if (divide > 0) {
			int number = maxNumExcelSheetRow%perReadNum;
			if (number > 0) {//有余数
				if ((divide+1) * perReadNum < 512 * 1024) {
					this.maxNumExcelSheetRow = (divide+1) * perReadNum;//重新设置每页sheet行数
					this.perSheetQuery = divide+1;
				} else {
					// From 512*1024 rows on, it is rounded down to whole pages instead.
					this.maxNumExcelSheetRow = divide * perReadNum;
					this.perSheetQuery = divide;
				}
			} else {//没有余数
				// Both branches of the exact-multiple case set the same values.
				if (divide * perReadNum < 512 * 1024) {
					this.maxNumExcelSheetRow = divide * perReadNum;//重新设置每页sheet行数
					this.perSheetQuery = divide;
				} else {
					this.maxNumExcelSheetRow = divide * perReadNum;
					this.perSheetQuery = divide;
				}
			}
		}
	}

	/**
	 * 用于判断与计算 每页sheet查询多少次
	 * @param maxNumExcelSheetRow 每页sheet最大行数
	 * @param perReadNum 一次分页查询条数
	 */
	protected void caculateMaxNumExcelSheetRow1(Integer maxNumExcelSheetRow,Integer perReadNum) {
		// Repeats the computation of caculateMaxNumExcelSheetRow step for step.
		int divide = maxNumExcelSheetRow/perReadNum;//分页查询次数
		if (divide > 0) {
			int number = maxNumExcelSheetRow%perReadNum;
			if (number > 0) {//有余数
				if ((divide+1) * perReadNum < 512 * 1024) {
					this.maxNumExcelSheetRow = (divide+1) * perReadNum;//重新设置每页sheet行数
					this.perSheetQuery = divide+1;
				} else {
					this.maxNumExcelSheetRow = divide * perReadNum;
					this.perSheetQuery = divide;
				}
			} else {//没有余数
				if (divide * perReadNum < 512 * 1024) {
					this.maxNumExcelSheetRow = divide * perReadNum;//重新设置每页sheet行数
					this.perSheetQuery = divide;
				} else {
					this.maxNumExcelSheetRow = divide * perReadNum;
					this.perSheetQuery = divide;
				}
			}
		}
	}

	/**
	 * Call this before read: read only tracks progress when an id is set, and this seeds the total
	 * and a zero counter so polling gets 0.00 rather than null before read starts.
	 */
	public void setExportProcessId(Object exportProcessId) {
		this.exportProcessId = exportProcessId;
		initProgress(exportProcessId);
	}

	protected void initProgress(Object exportProcessId) {
		totalMap.put(exportProcessId, totalNumData);
		progressMap.put(exportProcessId, new AtomicLong(0L));
	}

	/**
	 * 获得当前导出进行的情况
	 */
	public static AtomicLong getExportProcess(Object exportProcessId) {
		return progressMap.get(exportProcessId);
	}

	/**
	 * Only the counter is dropped; the total stays in totalMap, but percentage calls return null
	 * because they look up the counter first.
	 */
	public static void removeExportProcess(Object exportProcessId) {
		progressMap.remove(exportProcessId);
	}

	/**
	 * Returns null for an unknown id, -1 when the total is 0, and otherwise done over total
	 * truncated to two places, e.g. 1234 of 5000 rows gives 0.24.
	 */
	public static BigDecimal getExportPercentageProcess(Object exportProcessId) {
		AtomicLong al = progressMap.get(exportProcessId);
		if (al != null) {
			long currentProcessRow = al.get();
			long total = totalMap.get(exportProcessId);
			if (total == 0) {
				return new BigDecimal(-1);
			}
			return new BigDecimal(currentProcessRow).divide(new BigDecimal(total), 2, RoundingMode.DOWN).setScale(2, RoundingMode.DOWN);
		}
		return null;
	}

	/**
	 * 按sheet并发分页查询数据并写入excel
	 * @param beanName 任务
	 * @param method 任务的查询方法
	 * @param callback 数据转换方式
	 * @param sort 排序
	 * @param args 查询条件
	 * @throws Exception
	 */
	public void read(String beanName, Method method, StreamingCallBack<T> callback, Sort sort, Object... args) throws Exception{
		Long startTimeMillis = System.currentTimeMillis();
		AtomicLong al = new AtomicLong(0L);
		if (exportProcessId != null) {
			progressMap.put(exportProcessId, al);
			totalMap.put(exportProcessId,this.totalNumData);
		}
		// Ceiling division: 2300000 rows at 1000000 per sheet gives 2 + 1 = 3 sheets; a total of 0
		// gives no sheets, and the latch is already open.
		Integer sheetNum = (int) (this.totalNumData/maxNumExcelSheetRow+(this.totalNumData%maxNumExcelSheetRow==0?0:1));
		CountDownLatch cd = new CountDownLatch(sheetNum);
		// Sheet indices go to tasks in the order they reach this counter, which is why the sheets
		// are reordered after the wait.
		AtomicInteger ai = new AtomicInteger(0);
		Thread mainThread = Thread.currentThread();
		for (int i = 0; i < sheetNum; i++) {
			es.submit(()->{
				try {
					int sheetExecuteNum = ai.getAndIncrement();
					Sheet sh = null;
					synchronized (obj) {//保证线程安全问题
						//创建每一页sheet
						sh = wb.createSheet("sheet"+sheetExecuteNum);
					}
					// Row 0 goes to the callback with a null item; data rows start at 1.
					Row row = sh.createRow(0);
					callback.onCompletion(null,row);
					for (int perQuery = 0; (perQuery*perReadNum) < this.maxNumExcelSheetRow; perQuery = perQuery+1) {
						// Global 1-based page: with 200 pages per sheet, the first query of sheet
						// 2 reads page 2*200+0+1 = 401.
						int pageNum = sheetExecuteNum * perSheetQuery+perQuery+1;
						int pageSize = perReadNum;
						// Stops once a page would start at or past the total: with 12000 rows at
						// 5000 per page, page 3 is still read because 10000 < 12000, while page 4
						// starts at 15000 and ends the loop.
						if ((pageNum * pageSize > totalNumData) && ((pageNum-1) * pageSize) >= totalNumData) {
							break;
						}
						List<T> datalist = readPage(beanName, method, sort, pageNum, pageSize, args);
						for (int rowInPage = 0; rowInPage < datalist.size(); rowInPage++) {
							if (exportProcessId != null) {
								al.incrementAndGet();
							}
							T t = datalist.get(rowInPage);
							// The offset is 1 for the row 0 line plus the rows of the earlier
							// pages in this sheet, e.g. the first item of the third page lands on
							// row 2*5000+1 = 10001.
							Row row1 = sh.createRow(rowInPage+perQuery*perReadNum+1);//行整数,从0开始
							callback.onCompletion(t,row1);
						}
					}
					log.info("countDown:"+sheetExecuteNum);
				} catch (Exception e) {
					log.error("异常：",e);
					// Marks the export as failed with -1 and cancels the queued sheet tasks. It
					// then interrupts the caller, so its wait at cd.await throws
					// InterruptedException out of read rather than waiting on cancelled tasks.
					if (exportProcessId != null) {
						progressMap.put(exportProcessId, new AtomicLong(-1L));
					}
					es.shutdownNow();
					//导出发生异常
					log.error("导出发生异常",e);
					mainThread.interrupt();
				} finally {
					// Counted down on failure too, so a task that ran never holds the latch.
					cd.countDown();
				}
			});
		}
		cd.await();
		if (!es.isShutdown()) {
			es.shutdown();
		}

		//最后统一按索引进行排序，保证顺序
		for (int i = 0; i < sheetNum; i++) {
			// Moves the sheet named sheetN to position N, because sheets were created in task
			// start order.
			wb.setSheetOrder("sheet"+i, i);
		}
		if (exportProcessId != null) {
			// Reports the full total once every sheet is done, even if the pages returned fewer
			// rows.
			progressMap.put(exportProcessId, new AtomicLong(this.totalNumData));
			totalMap.put(exportProcessId,this.totalNumData);
		}
		Long endTimeMillis = System.currentTimeMillis();
		long internal = endTimeMillis-startTimeMillis;
		System.out.println("执行时间："+internal);
	}

	/**
	 * Fetches one page (1-based pageNum, pageSize rows) through the bean's method.
	 */
	protected List<T> readPage(String beanName, Method method, Sort sort, int pageNum, int pageSize, Object[] args) {
		// PageRequest is zero-based, hence pageNum-1; the size comes from perReadNum, the same
		// value read passes as pageSize.
		Pageable pageable = PageRequest.of(pageNum-1, perReadNum,sort);
		Object bean = SpringContextUtil.getBean(beanName);
		PageInfo<T> page = null;
		if (args!=null&&args.length>0) {
			int length = args.length;
			// The query method must take the caller's arguments followed by a Pageable as its last
			// parameter and return a PageInfo; the copy leaves args itself unchanged.
			Object[] realArgs = Arrays.copyOf(args, length+1, Object[].class);
			realArgs[length] = pageable;
			page = (PageInfo<T>) ReflectionUtils.invokeMethod(method, bean, realArgs);
		}else{
			page = (PageInfo<T>) ReflectionUtils.invokeMethod(method, bean, new Object[]{pageable});
		}
		return page.getList();
	}

	public void exportToOutputStream(OutputStream os) throws IOException{
		try {
			wb.write(os);
		} finally {
			// dispose deletes the workbook's temporary files, so the workbook is not written again
			// after this; os is left open for the caller.
			wb.dispose();
		}
	}
	
	public static void main(String[] args) {
		// Prints 9: 0.096 truncates to 0.09, which times 100 is 9.
		BigDecimal bd = new BigDecimal("0.096");
		System.out.println(bd.setScale(2, RoundingMode.DOWN).multiply(new BigDecimal(100)).intValue());
	}

	public void exprotToZipOutputStream(OutputStream os, @NonNull String zipEntryName, @Nullable String comment) throws IOException{
		ZipOutputStream zipOut = new ZipOutputStream(os);
		try {
			// The whole workbook becomes the single entry of the archive.
			zipOut.putNextEntry(new ZipEntry(zipEntryName));
			zipOut.setComment(comment);
			wb.write(zipOut);
			zipOut.closeEntry();
			// finish completes the archive and leaves os open, as exportToOutputStream does.
			zipOut.finish();
		} finally {
			wb.dispose();
		}
	}
}
