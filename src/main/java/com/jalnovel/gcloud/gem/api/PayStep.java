/*
 * Maps the integer codes 0, 1 and 2 to the three payment steps; the constructor ignores its
 * argument, so fromCode is the only link between code and constant.
 */
package com.jalnovel.gcloud.gem.api;

public enum PayStep {
      PayStart(0),
      ClickPay(1),
      PayDone(2);

      private PayStep(int k){}
      public static PayStep fromCode(int code)
      {
         PayStep ret = null;
         switch(code)
         {
         case 0:
            ret = PayStart;
            break;
         case 1:
         ret = ClickPay;
            break;
          case 2:
            ret = PayDone;
            break;
         }
         return ret;
      }

}
