/*
 * Holds app-wide settings as public static fields that any class can read or set: the currency
 * symbol, the quantity unit, whether the symbol follows the amount, the tax-inclusive flag, two
 * tax rates, and the default rates of 8 and 10.
 */
package net.solvolin.sweet_baked_pie.BargainCalc;

public class G {
  public static String cfgCurrency = null;     //通貨記号
  public static String cfgQuanUnit = null;     //-- 数量の単位 --
  public static boolean cfgSymAfter = false;   //trueなら 外形estPriceNのあとに通貨記号を配置する
                                               //falseなら 通貨記号のあとに外形estPriceNを配置する
  public static boolean cfgMixedVat = true;    //-- 消費税算定区分(false:外税, true:内税) --
  public static int cfgVatPerc1 = 0;           //-- 消費税(1)の税率 --
  public static int cfgVatPerc2 = 0;           //          (2)
  static final int DEFAULT_VATPERC1 = 8;       //既定の消費税(1)の税率
  static final int DEFAULT_VATPERC2 = 10;      //          (2)
}
