/*
 * Background worker that drains the pending-order queue, reloads each order's journal and,
 * according to the journal's transaction status, drives payment withdrawals, cancel-debt reversals
 * or cancel-debt processing through CommonModule and PaymentActionG. run polls GwPendingOrderQueue
 * and dispatches to one private handler per status. Each handler first writes the in-progress
 * status, then makes the remote call, then either writes a final status or re-enqueues the order
 * with an updated process count so a later pass retries it. Two-step flows chain through the
 * queue: a successful first step rewrites the status so the next dequeue lands in the second
 * step's handler. Orders in the wait or query statuses move to GwStatusQueryOrderQueue, and
 * terminate stops the loop.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.module.CommonModule;
import com.obdafen.gateware.module.PaymentActionG;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwPendingOrderQueue;
import com.obdafen.gateware.service.queue.GwStatusQueryOrderQueue;
import com.obdafen.util.jdbc.VoHelper;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Implements DaemonThread with three fields of state: the logger, the name and the terminated
 * flag; init adds nothing to them.
 */
public class OrderWorkerThread implements DaemonThread
{
	private Logger logger=Logger.getLogger("OrderWorkerThread");
	/**
	 * Read by getName and the startup log line; stays empty until setName is called.
	 */
	private String threadName="";
	
	/**
	 * Ignores the context; the worker reads no servlet state.
	 */
	public void init(ServletContext sc)
	{
	}
	
	/**
	 * get the thread name.
	 */
	public String getName()
	{
		return threadName;
	}
	
	/**
	 * set the thread name.
	 */
	public void setName(String name)
	{
		this.threadName=name;
	}
		
	/**
	 * Written by terminate from another thread and read by run's loop; volatile makes that write
	 * visible without locking. It is checked only at the top of each iteration, so a worker in the
	 * middle of an order finishes that order first, and one asleep on an empty queue exits after
	 * its sleep of up to 2 seconds.
	 */
	volatile boolean terminated=false;
	
	public void terminate()
	{
		terminated=true;
	}
	
	/**
	 * main thread function: take a pending order from the queue, reload its journal
	 * and dispatch it by the current transaction status:
	 * reversal of payment and/or cancel debt, cancel debt processing,
	 * or hand-over to the status query queue.
	 */
	public void run()
	{
		logger.info("OrderWorkerThread["+this.threadName+"] running...");
		
		while (!terminated) 
		{
			// A null result means the queue had nothing to hand out; the else branch below sleeps
			// before polling again.
			GwPendingOrder order = GwPendingOrderQueue.dequeue();
            if(order!=null) 
            {
            	T_JournalInfo journal = order.getJournal();
                // An order without a journal is discarded with no log and no re-queue.
                if (journal != null) 
                {
                    try
                    {
                    	// Re-reads the journal through VoHelper.isObjectExist, so the branches
                    	// below test the stored status rather than whatever the queued copy held;
                    	// a null result drops the order.
                    	journal = (T_JournalInfo) VoHelper.isObjectExist(journal);
                    	if (journal != null) 
                    	{
                    		// get the existing journal record stored in database
                    		String seqNo = journal.getSequenceNo();        // 流水号
                    		String status = journal.getTransStatus();       // 状态:  当前交易状态
                    		
                    		// 根据当前交易状态，调用银行接口，进行相应处理,
                    		// 然后更新平台的流水状态，某些情况下，继续把订单放入相应的队列，进行后续处理.
                    		
                    		// ----------------------------------------------------------------------------- //
                    		// 若轮询次数超过设定上限, 处理结束, 不再轮询.
                            if(order.getProcessCount()>GWConstant.C_ROUNDROBIN_COUNT)
                            {
                        		// This check runs before any status branch, so an order over the
                        		// limit is dropped whatever its status, including wait and query,
                        		// and its journal keeps its last status. With a limit of 3, passes
                        		// at counts 0 to 3 are dispatched and the pass at count 4 stops
                        		// here. The continue moves to the next while iteration, not just
                        		// out of the try.
                        		logger.info("交易["+seqNo+"]轮询次数超过限制，停止轮询!");
                        		continue;
                            }
                            
                            // ----------------------------------------------------------------------------- //
                    		// 514: 仅做支付撤销
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_ONLYTORVSING.equals(status))
                    		{
                    			// Branches are tested in order and each ends in continue, so at
                    			// most one handler runs for each dequeue.
                    			logger.info("["+seqNo+"]1. 仅做支付撤销 (无回应轮询)");
                    			processWithdrawOnly(order, journal);
                    			continue;
                    		}
                    		
                     		// ----------------------------------------------------------------------------- //
                    		// 517: 先支付撤销再销账撤销
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_TORVSING.equals(status))
                    		{
                    			logger.info("["+seqNo+"]2. 先支付撤销再销账撤销 (无回应轮询)");
                    			// The second step of this chain is processCDReverseEx, reached
                    			// when a successful withdrawal rewrites the status to TOCDRVSING
                    			// and re-queues the order.
                    			processWithdrawFirst(order, journal);
                    			continue;
                    		}
                    		
                    		// ----------------------------------------------------------------------------- //
                    		// 520: 先销账撤销再支付撤销
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSING.equals(status))
                    		{
                    			logger.info("["+seqNo+"]3. 先销账撤销再支付撤销 (无回应轮询)");
                    			// Mirror of the branch above: a successful cancel-debt reversal
                    			// rewrites the status to EXTORVSING, so the next pass reaches
                    			// processWithdrawEx.
                    			processCDReverseFirst(order, journal);
                    			continue;
                    		}

                     		// ----------------------------------------------------------------------------- //
                    		// 513: 需要销账处理
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_CDEBTING.equals(status))
                    		{
                    			logger.info("["+seqNo+"]4. 需要销账处理");
                    			// processCancelDebt may switch the status to RVSING and re-queue,
                    			// which sends the order to processWithdrawWhileCDFail on its next
                    			// pass.
                    			processCancelDebt(order, journal);
                    			continue;
                    		}

                            // ----------------------------------------------------------------------------- //
                    		// 505: 支付成功, 销账失败, 做支付撤销
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSING.equals(status))
                    		{
                    			logger.info("["+seqNo+"]5. 支付成功，销账失败，正在支付撤销");
                    			processWithdrawWhileCDFail(order, journal);
                    			continue;
                    		}
                    		
                            // ----------------------------------------------------------------------------- //
                    		// 521: 支付成功, 销账超时, 做销账撤销
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_TOCDRVSING.equals(status))
                    		{
                    			logger.info("["+seqNo+"]6. 支付成功，销账超时，正在销账撤销 (先支付撤销再销账撤销)");
                    			processCDReverseEx(order, journal);
                    			continue;
                    		}
                    		
                            // ----------------------------------------------------------------------------- //
                    		// 525: 支付成功, 销账超时, 做支付撤销
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTORVSING.equals(status))
                    		{
                    			logger.info("["+seqNo+"]7. 支付成功，销账超时，正在支付撤销 (先销账撤销再支付撤销)");
                    			processWithdrawEx(order, journal);
                    			continue;
                    		} 

                            // ----------------------------------------------------------------------------- //
                    		// 509: 查询状态超过上限, 做支付撤销
                    		if(GWConstant.C_DB_JOURNAL_TRANSTATUS_PAYRVSING.equals(status))
                    		{
                    			logger.info("["+seqNo+"]8. 查询状态过上限，做支付撤销");
                    			processWithdrawAfterQuery(order, journal);
                    			continue;
                    		}
                       	
                            // ----------------------------------------------------------------------------- //
                    		// 503/504: 超时订单, 放入状态查询队列
                    		if (GWConstant.C_DB_JOURNAL_TRANSTATUS_WAIT.equals(status)
                    		 || GWConstant.C_DB_JOURNAL_TRANSTATUS_QUERY.equals(status))
                    		{
                    			// Only re-routes the order; neither the journal status nor the
                    			// process count changes here. Any status that matches no branch
                    			// falls through, and the order is dropped without being re-queued.
                    			logger.info("["+seqNo+"]将超时订单放入状态查询处理队列!");
                    			GwStatusQueryOrderQueue.enqueue(order);
                    		}

                    	} // end if(db) 
                    } 
                    catch (Exception e)
                    {
                        // An exception from the reload or from a handler is logged and the order
                        // is not re-queued; the loop keeps running.
                        e.printStackTrace();
                        logger.error("run error:"+e.getMessage());
                    }

                } // end if(null != journal)
            } // end if(null != gwpendingorder)
			else
			{
				// 队列为空, 等待后再取
				try {
					// Fixed 2000 ms back-off. An InterruptedException is printed and swallowed,
					// and sleep clears the interrupt flag when it throws, so interruption alone
					// does not stop the worker; only terminate does.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}// end while
	} // end run()		
	
	// 未过日切时间则处理支付结果(销账), 否则不做销账，改做支付撤销.
	private void processCancelDebt(GwPendingOrder order, T_JournalInfo journal)
	{
		String seqNo=journal.getSequenceNo();  // Journal流水号
		
		// ----------------------------------------------------------------------------- //
		// 判断是否已过业务日切时间
	    // ----------------------------------------------------------------------------- //
		if(!GWCommon.isOverDayWindowTime(journal.getTransDateTime()))
		{
			// 更新当前交易状态为 513
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_CDEBTING;
			GWCommon.updateJournalTransStatus(journal, status);
			// 构建交易
			GWTransaction tran=GWLogic.getTransaction(journal.getLogicTxCode());
            // Exceptions are caught here, so a failed cancel-debt never reaches run's handler; the
            // order is not re-queued and its process count is untouched.
            try
            {
            	// 处理支付结果
				PaymentActionG.processPayResult(tran, journal, order.getRequestTaskMsg(), order.getResponseTaskMsg(), null, 
						journal.getRespCode(), journal.getRespMsg(), journal.getPayType(), logger);
            } 
            catch (Exception ex)
            {
                ex.printStackTrace();
                logger.error("processCancelDebt error:"+ex.getMessage());
            }
			
		}
		else
		{
			logger.info("["+seqNo+"]超过日切时间, 不做销账，做支付撤销!");
			// The count is not incremented: the order is re-queued with RVSING, and the next
			// dequeue runs processWithdrawWhileCDFail.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSING;
			// 做支付撤销动作.
			GWCommon.updateJournalTransStatus(journal, status);
			// 轮询一次: 支付撤销
			GwPendingOrderQueue.enqueue(order);
		}
	}


	// 先做销账撤销; 成功后再做支付撤销 (525).
    private void processCDReverseFirst(GwPendingOrder order, T_JournalInfo journal)
    {
		String seqNo=journal.getSequenceNo();  // Journal流水号
		
		// ----------------------------------------------------------------------------- //
		// 判断是否已过业务日切时间
	    // ----------------------------------------------------------------------------- //
		if(!GWCommon.isOverDayWindowTime(journal.getTransDateTime()))
		{
			// The in-progress status is written before the remote call, so the journal already
			// shows the pending reversal while doCancelDebtReverse runs.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSING;
			GWCommon.updateJournalTransStatus(journal, status);
			// 发起销账撤销
			int ret = CommonModule.doCancelDebtReverse(journal);
			if(1==ret)
			{
				// Resetting the count gives the withdrawal step its own full retry budget, so
				// retries spent on the reversal do not count against it. For example, after 2
				// unknown results the count is 2; the reset brings it back to 0 before the order
				// is queued with EXTORVSING.
				logger.info("["+seqNo+"]销账撤销成功，做支付撤销.");
				// 轮询次数重置为 0，便于后续的支付撤销轮询.
				order.setProcessCount(0);
				// 525: 做支付撤销
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTORVSING;
				GWCommon.updateJournalTransStatus(journal, status);
				// 轮询一次: 支付撤销
				GwPendingOrderQueue.enqueue(order);
			}
			else if(2==ret)
			{
				// Each unknown result increments the count and re-queues the order with status
				// 520, so run sends it back here until the count passes C_ROUNDROBIN_COUNT.
				logger.info("["+seqNo+"]销账撤销未知轮询.");
				// 轮询次数加一
				order.incrementProcessCount();
				//状态：520
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSING;
				GWCommon.updateJournalTransStatus(journal, status);
				// 轮询一次: 销账撤销
				GwPendingOrderQueue.enqueue(order);
			}
			else if(0==ret)
			{
				logger.info("["+seqNo+"]销账撤销失败.");
				// 状态：331
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSFAIL;
				// Terminal: there is no re-queue, so the withdrawal step never runs.
				GWCommon.updateJournalTransStatus(journal, status);
			}
		}
		else
		{
			logger.info("["+seqNo+"]超过日切时间!");
			// Past the day window nothing is sent; the order ends with this status and is not
			// re-queued.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSINTR;
			GWCommon.updateJournalTransStatus(journal, status);
		}
    }

    // 支付成功, 销账超时: 做销账撤销.
    private void processCDReverseEx(GwPendingOrder order, T_JournalInfo journal)
    {
		String seqNo=journal.getSequenceNo();  // Journal流水号
		
		// ----------------------------------------------------------------------------- //
		// 判断是否已过业务日切时间
	    // ----------------------------------------------------------------------------- //
		if(!GWCommon.isOverDayWindowTime(journal.getTransDateTime()))
		{
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TOCDRVSING;
			GWCommon.updateJournalTransStatus(journal, status);
			// 发起销账撤销
			int ret = CommonModule.doCancelDebtReverse(journal);
			if(1==ret)
			{
				logger.info("["+seqNo+"]销账撤销成功.");
				// 322: 销账撤销成功
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TOCDRVSOK;
				GWCommon.updateJournalTransStatus(journal, status);
			}
			else if(2==ret)
			{
				// Unknown results keep the status at 521 and re-queue, so processWithdrawFirst's
				// reset count is spent only on this reversal.
				logger.info("["+seqNo+"]销账撤销未知轮询.");
				// 轮询次数加一
				order.incrementProcessCount();
				//状态：521
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TOCDRVSING;
				GWCommon.updateJournalTransStatus(journal, status);
				// 轮询一次: 销账撤销
				GwPendingOrderQueue.enqueue(order);
			}
			else if(0==ret)
			{
				logger.info("["+seqNo+"]销账撤销失败.");
				// 323: 销账撤销失败
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TOCDRVSFAIL;
				// Terminal failure: the order is not re-queued.
				GWCommon.updateJournalTransStatus(journal, status);
			}
		}
		else
		{
			logger.info("["+seqNo+"]超过日切时间!");
			// As in the other chained handlers, passing the day window ends the order without a
			// remote call.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TOCDRVSINTR;
			GWCommon.updateJournalTransStatus(journal, status);
		}
    
    }
    

	// 先做支付撤销; 成功后再做销账撤销 (521).
    private void processWithdrawFirst(GwPendingOrder order, T_JournalInfo journal)
    {
		String seqNo=journal.getSequenceNo();  // Journal流水号

		// 判断是否已过业务日切时间
		if(!GWCommon.isOverDayWindowTime(journal.getTransDateTime()))
		{
			// Rewrites status 517 before the call, so the journal shows the pending withdrawal
			// while doWithdraw runs.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TORVSING;
			GWCommon.updateJournalTransStatus(journal, status);
			// 发起支付撤销
			int withdrawRet = CommonModule.doWithdraw(journal);
			if(1==withdrawRet)
			{
				// The count reset and status 521 hand the order to processCDReverseEx on its next
				// pass with a fresh retry budget.
				logger.info("["+seqNo+"]支付撤销成功，做销账撤销.");
				// 轮询次数重置为 0，便于后续的销账撤销轮询.
				order.setProcessCount(0);
				//状态：521: 做销账撤销
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TOCDRVSING;
				GWCommon.updateJournalTransStatus(journal, status);
				// 轮询一次: 销账撤销
				GwPendingOrderQueue.enqueue(order);
			}
			else if(2==withdrawRet)
			{
				// The status stays 517 and the count rises by one each pass until run's limit
				// stops the retries.
				logger.info("["+seqNo+"]支付撤销结果未知，进行后台轮循.");
				// 轮询次数加一
				order.incrementProcessCount();
				//状态：517
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TORVSING;
				GWCommon.updateJournalTransStatus(journal, status);
				// 轮询一次: 支付撤销
				GwPendingOrderQueue.enqueue(order);
			}
			else if(0==withdrawRet)
			{
				logger.info("["+seqNo+"]支付撤销失败");
				// 状态：319: 支付撤销失败
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TORVSFAIL;
				// Terminal: the cancel-debt reversal step is never queued.
				GWCommon.updateJournalTransStatus(journal, status);
			}
		}
		else
		{
			logger.info("["+seqNo+"]超过日切时间!");
			// Past the day window no withdrawal is sent and the order is not re-queued.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_TORVSINTR;
			GWCommon.updateJournalTransStatus(journal, status);
		}
    }

	// 支付成功, 销账超时: 做支付撤销.
    private void processWithdrawEx(GwPendingOrder order, T_JournalInfo journal)
    {
		String seqNo=journal.getSequenceNo();  // Journal流水号
		
		// ----------------------------------------------------------------------------- //
		// 判断是否已过业务日切时间
	    // ----------------------------------------------------------------------------- //
		if(!GWCommon.isOverDayWindowTime(journal.getTransDateTime()))
		{
			// Reached either directly on status 525 or after processCDReverseFirst succeeds and
			// resets the count.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTORVSING;
			GWCommon.updateJournalTransStatus(journal, status);
			// 发起支付撤销
			int withdrawRet = CommonModule.doWithdraw(journal);
			// Uses the same 1/2/0 handling as processWithdrawFirst.
			if(1==withdrawRet)
			{
				logger.info("["+seqNo+"]支付撤销成功，做销账撤销.");
				// 轮询次数重置为 0.
				order.setProcessCount(0);
				//326： 支付撤销成功
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTORVSOK;
				GWCommon.updateJournalTransStatus(journal, status);
				GwPendingOrderQueue.enqueue(order);
			}
			else if(2==withdrawRet)
			{
				// Unknown results re-queue with 525, so run keeps dispatching here until the count
				// limit is passed.
				logger.info("["+seqNo+"]支付撤销结果未知，进行后台轮循.");
				// 轮询次数加一
				order.incrementProcessCount();
				//状态：525
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTORVSING;
				GWCommon.updateJournalTransStatus(journal, status);
				// 轮询一次: 支付撤销
				GwPendingOrderQueue.enqueue(order);
			}
			else if(0==withdrawRet)
			{
				logger.info("["+seqNo+"]支付撤销失败");
				// 状态：327: 支付撤销失败
				status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTORVSFAIL;
				// Terminal failure: the order is not re-queued.
				GWCommon.updateJournalTransStatus(journal, status);
			}
		}
		else
		{
			logger.info("["+seqNo+"]超过日切时间!");
			// Past the day window the order ends here with no remote call.
			String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTORVSINTR;
			GWCommon.updateJournalTransStatus(journal, status);
		}

    }

	// 仅做支付撤销.
    private void processWithdrawOnly(GwPendingOrder order, T_JournalInfo journal)
    {
		String seqNo=journal.getSequenceNo();  // Journal流水号
		
		// 状态：514: 发起支付撤销
		String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_ONLYTORVSING;
		// Unlike the chained handlers, there is no day-window check: the withdrawal is sent
		// regardless of the transaction time.
		GWCommon.updateJournalTransStatus(journal, status);
		// 发起支付撤销
		int withdrawRet = CommonModule.doWithdraw(journal);
		if(1==withdrawRet)
		{
			// Success is terminal; the order is not re-queued.
			logger.info("["+seqNo+"]支付撤销成功");
			//状态：206: 支付撤销成功
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSOK;
			GWCommon.updateJournalTransStatus(journal, status);
		}
		else if(2==withdrawRet)
		{
			// Unknown results loop through run on status 514 until the count limit drops the
			// order, leaving the journal at 514.
			logger.info("["+seqNo+"]支付撤销结果未知，进行后台轮循");
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_ONLYTORVSING;
			GWCommon.updateJournalTransStatus(journal, status);
            // 轮询次数加一
			order.incrementProcessCount();
            // 轮询一次: 支付撤销
			GwPendingOrderQueue.enqueue(order);
		}
		else if(0==withdrawRet)
		{
			// Terminal failure: the order is not re-queued.
			logger.info("["+seqNo+"]支付撤销失败");
			// 状态：207: 支付撤销失败
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSFAIL;
			GWCommon.updateJournalTransStatus(journal, status);
		}
    }
    
    
    
    // 状态查询超过最大次数后做支付撤销.
    private void processWithdrawAfterQuery(GwPendingOrder order, T_JournalInfo journal)
    {
		String seqNo=journal.getSequenceNo();  // Journal流水号
		
		// 状态：509: 超过状态查询最大次数
		String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_PAYRVSING;
		// There is no day-window check here either; the withdrawal is sent whatever the
		// transaction time.
		GWCommon.updateJournalTransStatus(journal, status);
		// 发起支付撤销
		int withdrawRet = CommonModule.doWithdraw(journal);
		if(1==withdrawRet)
		{
			// Success ends the order with PAYRVSOK and no re-queue.
			logger.info("["+seqNo+"]查询无果，支付撤销成功");
			//状态：610: 查询无果，支付撤销成功
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_PAYRVSOK;
			GWCommon.updateJournalTransStatus(journal, status);
		}
		else if(2==withdrawRet)
		{
			// Unknown results re-queue with 509 and an incremented count; run's limit ends the
			// retries.
			logger.info("["+seqNo+"]查询无果, 支付撤销结果未知，进行后台轮循");
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_PAYRVSING;
			GWCommon.updateJournalTransStatus(journal, status);
            // 轮询次数加一
			order.incrementProcessCount();
            // 轮询一次: 支付撤销
			GwPendingOrderQueue.enqueue(order);
		}
		else if(0==withdrawRet)
		{
			// Failure ends the order with PAYRSVFAIL and no re-queue.
			logger.info("["+seqNo+"]查询无果, 支付撤销失败");
			// 状态：611: 查询无果，支付撤销失败
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_PAYRSVFAIL;
			GWCommon.updateJournalTransStatus(journal, status);
		}
    }
    
    // 支付成功, 销账失败: 做支付撤销.
    private void processWithdrawWhileCDFail(GwPendingOrder order, T_JournalInfo journal)
    {
		String seqNo=journal.getSequenceNo();  // Journal流水号
		
		// 做支付撤销动作, 状态：505: 支付成功, 销账失败，正在支付撤销
		String status=GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSING;
		// Entered directly on status 505 or after processCancelDebt finds the day window has
		// passed. There is no day-window check here, so the withdrawal is still sent in that
		// second case.
		GWCommon.updateJournalTransStatus(journal, status);
		// 发起支付撤销
		int withdrawRet = CommonModule.doWithdraw(journal);
		if(1==withdrawRet)
		{
			// Terminal: the order is not re-queued.
			logger.info("["+seqNo+"]销账失败，支付撤销成功");
			//状态：206: 支付撤销成功
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSOK;
			GWCommon.updateJournalTransStatus(journal, status);
		}
		else if(2==withdrawRet)
		{
			// Unknown results keep status 505 and re-queue, so retries continue until the count
			// passes C_ROUNDROBIN_COUNT.
			logger.info("["+seqNo+"]销账失败, 支付撤销结果未知，进行后台轮循");
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSING;
			GWCommon.updateJournalTransStatus(journal, status);
            // 轮询次数加一
			order.incrementProcessCount();
            // 轮询一次: 支付撤销
			GwPendingOrderQueue.enqueue(order);
		}
		else if(0==withdrawRet)
		{
			// Terminal failure: the journal ends at RVSFAIL and the order is not re-queued.
			logger.info("["+seqNo+"]销账失败, 支付撤销失败");
			// 状态：207: 支付撤销失败
			status=GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSFAIL;
			GWCommon.updateJournalTransStatus(journal, status);
		}
    }
	
}// end OrderWorkerThread Class
