/*
 * Models the message-remind answer as nested plain objects: a boxed code, a message, and a result
 * holding two counts and a list of message records. Every field is a boxed number, a string or a
 * list, so anything absent from the answer stays null and needs a check before unboxing or
 * iterating. Unlike BaseRetData, it is not Serializable.
 */
package com.priratro.delivery.bean;

import java.util.List;

/**
 * The answer to delivery/my/msgRemind: the order counts and the rider's unread messages, newest
 * first. Its code is an Integer (compared with equals).
 */
public class MyMsgRemindBean {

    /**
     * With ==, two boxed 200s may differ, since only -128 to 127 are cached; unboxing a null code
     * throws NullPointerException.
     */
    private Integer code;
    private String message;
    private ResultDTO result;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultDTO getResult() {
        return result;
    }

    public void setResult(ResultDTO result) {
        this.result = result;
    }

    public static class ResultDTO {
        /**
         * Unboxing either count when it is missing throws NullPointerException.
         */
        private Integer orderGrabbingNum;
        private Integer myTaskNum;
        /**
         * Null when absent and empty when there are no messages; a reader has to treat both as
         * none.
         */
        private List<TbSendMsgRecordDtoListDTO> tbSendMsgRecordDtoList;

        public Integer getOrderGrabbingNum() {
            return orderGrabbingNum;
        }

        public void setOrderGrabbingNum(Integer orderGrabbingNum) {
            this.orderGrabbingNum = orderGrabbingNum;
        }

        public Integer getMyTaskNum() {
            return myTaskNum;
        }

        public void setMyTaskNum(Integer myTaskNum) {
            this.myTaskNum = myTaskNum;
        }

        public List<TbSendMsgRecordDtoListDTO> getTbSendMsgRecordDtoList() {
            return tbSendMsgRecordDtoList;
        }

        public void setTbSendMsgRecordDtoList(List<TbSendMsgRecordDtoListDTO> tbSendMsgRecordDtoList) {
            this.tbSendMsgRecordDtoList = tbSendMsgRecordDtoList;
        }

        /** A message: its type (01 new order, 02 refused, 04 transferred), id and task. */
        public static class TbSendMsgRecordDtoListDTO {
            /**
             * Compared as text, so "01" and "1" are different types.
             */
            private String msgType;
            private String msgId;
            private String mainId;

            public String getMsgType() {
                return msgType;
            }

            public void setMsgType(String msgType) {
                this.msgType = msgType;
            }

            public String getMsgId() {
                return msgId;
            }

            public void setMsgId(String msgId) {
                this.msgId = msgId;
            }

            public String getMainId() {
                return mainId;
            }

            public void setMainId(String mainId) {
                this.mainId = mainId;
            }
        }
    }
}
