/*
 * Carries one unit of work through the engine: source element, payload data, request type and
 * parameters, owner, priority and lifecycle state. State moves from STATE_START through start,
 * complete, fail or cancel. reset returns it to STATE_START and clears any recorded error.
 * callback reports an operation code to the owner, which must be an IEventHandler. Messages from
 * repeated failures accumulate instead of overwriting each other.
 */
package com.lib.engine.base;

import com.lib.engine.io.RequestParams;
import com.lib.utils.L;

/**
 * @Description: 任务的基本类型
 */
public class Task {

    protected int state;
    protected Throwable e;
    protected String errMessage;
    protected int mPriority;
    protected Object mData;
    protected String mType;
    protected RequestParams mParam;
    protected Object mOwner;
    protected Object srcElement;
    protected Object mContext;
    protected Object mActionType;
    /**
     * TASK processing states
     */
    public static final int STATE_START = 1;
    public static final int STATE_INPROGRESS = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELED = 5;

    public Task() {
        reset();
    }

    public Task(Task task) {
        // A null source leaves every field at its Java default, so state is 0 rather than
        // STATE_START. Otherwise the descriptive fields are copied by reference, and reset gives
        // the copy a fresh state with no error.
        if (task != null) {
            srcElement = task.srcElement;
            mContext = task.mContext;
            mActionType = task.mActionType;
            mType = task.mType;
            mData = task.mData;
            mParam = task.mParam;
            mOwner = task.mOwner;
            mPriority = task.mPriority;
            reset();
        }
    }

    public Task(Object element) {
        this(element, null, null, null, null);
    }

    public Task(Object element, String url) {
        this(element, url, "get", null, null);
    }

    public Task(Object element, Object taskData, RequestParams param) {
        this(element, taskData, null, param, null);
    }

    /**
     * Picked over the Object overload only when taskData is statically a String. This path turns a
     * null type into "get", while the Object overload keeps it null.
     */
    public Task(Object element, String taskData, String type, RequestParams param) {
        this(element, taskData, type, param, null);
        if (type == null) {
            setType("get");
        }
    }

    public Task(Object element, Object taskData, String type, RequestParams param) {
        this(element, taskData, type, param, null);
    }

    public Task(Object element, Object taskData, String type, RequestParams param, Object owner) {
        this.srcElement = element;
        this.mType = type;
        this.mData = taskData;
        this.mParam = param;
        this.mOwner = owner;
        reset();
    }

    public void reset() {
        state = STATE_START;
        e = null;
        errMessage = null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * start, complete, fail and cancel never check the current state, so any transition is
     * allowed, including leaving STATE_CANCELED.
     */
    public void start() {
        state = STATE_INPROGRESS;
    }

    public void complete() {
        state = STATE_COMPLETE;
    }

    public boolean isComplete() {
        return state == STATE_COMPLETE;
    }

    public void cancel() {
        state = STATE_CANCELED;
    }

    public boolean isCanceled() {
        return state == STATE_CANCELED;
    }

    public void fail() {
        state = STATE_FAILED;
    }

    /**
     * Keeps only the throwable from the latest call, while messages accumulate through
     * setErrMessage.
     */
    public void fail(Throwable err, String message) {
        state = STATE_FAILED;
        setCode(err, message);
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    private void setCode(Throwable e, String message) {
        this.e = e;
        setErrMessage(message);
    }

    private void setErrMessage(String message) {
        // For example, fail(x, "timeout") followed by fail(y, "retry failed") leaves "timeout;
        // and, retry failed"; only reset clears it.
        if (errMessage == null) {
            errMessage = message;
        } else {
            errMessage += "; and, " + message;
        }
    }

    public String getErrMessage() {
        return errMessage;
    }

    public String getErrCodeMessage() {
        // With no recorded failure this yields "[null]: null".
        return "[" + e + "]: " + errMessage;
    }

    /**
     * TaskPriorityQueue puts 300 ahead of 200 ahead of any other value, and keeps insertion order
     * among equal priorities.
     */
    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public int getPriority() {
        return this.mPriority;
    }

    public RequestParams getParameter() {
        return mParam;
    }

    public void setParameter(RequestParams param) {
        this.mParam = param;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
    }

    public Object getOwner() {
        return mOwner;
    }

    public void setOwner(Object owner) {
        this.mOwner = owner;
    }

    public Object getElement() {
        return srcElement;
    }

    public void setElement(Object element) {
        this.srcElement = element;
    }

    public Object getContext() {
        return mContext;
    }

    public void setContext(Object context) {
        this.mContext = context;
    }

    public Object getActionType() {
        return mActionType;
    }

    public void setActionType(Object actionType) {
        this.mActionType = actionType;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * 回调
     * 
     * @param operation
     */
    public void callback(int operation) {
        // The owner must implement IEventHandler. A failed cast or any exception from handleTask
        // is logged.
        if (mOwner != null) {
            try {
                IEventHandler boss = (IEventHandler) mOwner;
                boss.handleTask(this, operation);
            } catch (Exception e) {
                if (L.ERROR) {
                    L.e("Task", "Failed to call back " + operation + " on " + mOwner, e);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Task - " + "element = " + srcElement + ", " + "data = " + mData + ", " + "type = " + mType + ", " + "param = " + mParam + ", "
                + "state = " + state;
    }
}
