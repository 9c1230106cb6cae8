/*
 * Holds pending message agents in one process-wide list whose head is the message currently shown.
 * Agents are appended or inserted at a position, the head is read for display and for its id, and
 * removeTopQue pops it so the next agent becomes the head.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import java.util.ArrayList;
import java.util.List;

public class CCMessageQue {
    private List<CCMessageAgent> mMessageQue = null;
    private CCMessageQue(){
        mMessageQue = new ArrayList<>();
    }

    /**
     * Created lazily on the first getInstance call and kept afterwards, so all callers share this
     * one list.
     */
    private static CCMessageQue instance = null;
    public static CCMessageQue getInstance(){
        if (instance == null) {
            instance = new CCMessageQue();
        }
        return instance;
    }

    public void addItem(CCMessageAgent agent){
        if(null != agent){
            mMessageQue.add(agent);
        }
    }

    /**
     * The index must be within 0 to size inclusive; for a queue of 3, index 3 appends, while 4 or
     * -1 is ignored without error.
     */
    public void insertItem(CCMessageAgent agent, int index){
        if(null != agent){
            if(mMessageQue.size() >= index && index >= 0) {
                mMessageQue.add(index, agent);
            }
        }
    }

    public CCMessageAgent getShowItem(){
        CCMessageAgent ret = null;
        if(mMessageQue.size() > 0){
            ret = mMessageQue.get(0);
        }
        return ret;
    }

    public CCMessageId getMessageId(){
        CCMessageId ret = CCMessageId.MSG_ID_INVALID_VALUE;
        if(mMessageQue.size() > 0){
            ret = mMessageQue.get(0).getMessageId();
        }
        return ret;
    }

    /**
     * Scans from the head for the first agent with PRIORITY_VIEW; for priorities LOW, VIEW, VIEW
     * it returns 1, and -1 if none match.
     */
    public int getViewPosition(){
        int ret = -1;
        for(int i = 0; i < mMessageQue.size(); i++){
            if(mMessageQue.get(i).getPriority() == CCMessagePriority.PRIORITY_VIEW){
                ret = i;
                break;
            }
        }
        return ret;
    }

    public Boolean isMessageShowing(){
        Boolean ret = false;
        if(mMessageQue.size() > 0){
            ret = true;
        }
        return ret;
    }

    public int size(){
        return mMessageQue.size();
    }

    public void clear(){
        mMessageQue.clear();
    }

    /**
     * Returns null on an empty queue instead of throwing.
     */
    public CCMessageAgent removeTopQue(){
        CCMessageAgent ret = null;
        if(mMessageQue.size() > 0){
            ret = mMessageQue.remove(0);
        }
        return ret;
    }

}
