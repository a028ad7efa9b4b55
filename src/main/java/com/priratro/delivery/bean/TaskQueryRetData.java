/*
 * Adds to BaseRetData's code and message a result describing one task. The result holds the task's
 * ids, job order number, sender address and receivers, plus three message fields beside the task
 * data. Because BaseRetData is Serializable, each nested type here implements Serializable too, so
 * the whole answer can be written as one object.
 */
package com.priratro.delivery.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to delivery/order/taskDetailsQuery; the popup carries it, and the push message's ids
 * are put into its result.
 */
public class TaskQueryRetData extends BaseRetData {

    /**
     * Null until set or when the answer has no result, so check it before reading the task.
     */
    private ResultDTO result;

    public ResultDTO getResult() {
        return result;
    }

    public void setResult(ResultDTO result) {
        this.result = result;
    }

    /**
     * Without Serializable here, writing the answer would throw NotSerializableException once a
     * result is set; the same holds for ReceiverListDTO.
     */
    public static class ResultDTO implements Serializable {
        /**
         * The id that an accept body's mainId and a details query's id take.
         */
        private String mainId;
        private String jobOrderNo;
        private String senderAddr;
        /**
         * PageTaskAddressAdapter shows a list of this type and calls size() on it, so give it an
         * empty list rather than null.
         */
        private List<ReceiverListDTO> receiverList;
        private String msgId;
        private String msgType;
        /**
         * A field separate from mainId; nothing here keeps the two equal.
         */
        private String msgMainId;

        public String getMainId() {
            return mainId;
        }

        public void setMainId(String mainId) {
            this.mainId = mainId;
        }

        public String getJobOrderNo() {
            return jobOrderNo;
        }

        public void setJobOrderNo(String jobOrderNo) {
            this.jobOrderNo = jobOrderNo;
        }

        public String getSenderAddr() {
            return senderAddr;
        }

        public void setSenderAddr(String senderAddr) {
            this.senderAddr = senderAddr;
        }

        public List<ReceiverListDTO> getReceiverList() {
            return receiverList;
        }

        public void setReceiverList(List<ReceiverListDTO> receiverList) {
            this.receiverList = receiverList;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public String getMsgMainId() {
            return msgMainId;
        }

        public void setMsgMainId(String msgMainId) {
            this.msgMainId = msgMainId;
        }

        /** One mail of the task: where it goes. */
        public static class ReceiverListDTO implements Serializable {
            private String receiverName;
            private String receiverPhone;
            private String receiverAddr;

            public String getReceiverName() {
                return receiverName;
            }

            public void setReceiverName(String receiverName) {
                this.receiverName = receiverName;
            }

            public String getReceiverPhone() {
                return receiverPhone;
            }

            public void setReceiverPhone(String receiverPhone) {
                this.receiverPhone = receiverPhone;
            }

            public String getReceiverAddr() {
                return receiverAddr;
            }

            public void setReceiverAddr(String receiverAddr) {
                this.receiverAddr = receiverAddr;
            }
        }
    }
}
