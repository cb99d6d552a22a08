/*
 * Holds thirty-six integer arrays that are built together in one static initializer and exposed as
 * public static final fields. The block fills each field from a literal list of integers, reusing
 * the local ids for the longer lists; no other code in the class reads or changes them. Several
 * values recur across arrays, and every array lists its values in ascending order, with any
 * eight-digit values before the ten-digit ones.
 */
package app.resources;

public abstract class AttributeIds {
   /**
    * final fixes only the reference: each field is assigned exactly once, in the static block, and
    * cannot be reassigned.
    */
   public static final int[] attrIdsA;
   public static final int[] attrIdsB;
   public static final int[] attrIdsC;
   public static final int[] attrIdsD;
   public static final int[] attrIdsE;
   public static final int[] attrIdsF;
   public static final int[] attrIdsG;
   public static final int[] attrIdsH;
   public static final int[] attrIdsI;
   public static final int[] attrIdsJ;
   public static final int[] attrIdsK;
   public static final int[] attrIdsL;
   public static final int[] attrIdsM;
   public static final int[] attrIdsN;
   public static final int[] attrIdsO;
   public static final int[] attrIdsP;
   public static final int[] attrIdsQ;
   public static final int[] attrIdsR;
   public static final int[] attrIdsS;
   public static final int[] attrIdsT;
   public static final int[] attrIdsU;
   public static final int[] attrIdsUpperA;
   public static final int[] attrIdsUpperB;
   public static final int[] attrIdsUpperC;
   public static final int[] attrIdsUpperD;
   public static final int[] attrIdsUpperE;
   public static final int[] attrIdsUpperF;
   public static final int[] attrIdsUpperG;
   public static final int[] attrIdsUpperH;
   public static final int[] attrIdsUpperI;
   public static final int[] attrIdsUpperJ;
   /**
    * Declared after the upper-case group but assigned before it in the static block; since every
    * assignment happens during class initialization, that order makes no difference to readers.
    */
   public static final int[] attrIdsV;
   public static final int[] attrIdsW;
   public static final int[] attrIdsX;
   public static final int[] attrIdsY;
   public static final int[] attrIdsZ;

   static {
      // The whole block runs at class initialization, so the first access to any field creates all
      // thirty-six arrays at once.
      int[] ids = new int[]{
         2130903097,
         2130903108,
         2130903118,
         2130903119,
         2130903120,
         2130903121,
         2130903122,
         2130903124,
         2130903125,
         2130903126,
         2130903127,
         2130903128,
         2130903129,
         2130903130,
         2130903131,
         2130903132,
         2130903133,
         2130903134,
         2130903563,
         2130903564,
         2130903627,
         2130903776,
         2130903780,
         2130903846,
         2130903848,
         2130904181,
         2130904182
      };
      // Ascending order holds in each array; inserting or removing an entry shifts the position of
      // every later value, which changes what any code reading these arrays by index would get.
      attrIdsA = ids;
      // 2130903928 and 2130903936 appear here and again in attrIdsC, attrIdsF, attrIdsM, attrIdsQ,
      // attrIdsT, attrIdsUpperD, attrIdsUpperE and attrIdsUpperI.
      ids = new int[]{16843072, 2130903325, 2130903594, 2130903928, 2130903936};
      attrIdsB = ids;
      ids = new int[]{
         16843039,
         16843040,
         16843840,
         2130903116,
         2130903141,
         2130903142,
         2130903143,
         2130903144,
         2130903145,
         2130903147,
         2130903148,
         2130903149,
         2130903150,
         2130903542,
         2130903723,
         2130903724,
         2130903725,
         2130903858,
         2130903860,
         2130903861,
         2130903865,
         2130903928,
         2130903936,
         2130903940
      };
      // attrIdsUpperD starts with the same five values as this array: 16843039, 16843040,
      // 16843840, 2130903116 and 2130903141.
      attrIdsC = ids;
      ids = new int[]{
         16843071, 16843072, 2130903190, 2130903191, 2130903192, 2130903194, 2130903195, 2130903196, 2130903339, 2130903340, 2130903342, 2130903343, 2130903345
      };
      // 16843072 is shared with attrIdsB, where it is the first entry.
      attrIdsD = ids;
      // Five arrays hold a single value: this one, attrIdsJ, attrIdsUpperA, attrIdsUpperB and
      // attrIdsUpperH.
      attrIdsE = new int[]{2130903198};
      ids = new int[]{
         16842804,
         16842901,
         16842904,
         16842923,
         16843039,
         16843087,
         16843237,
         2130903207,
         2130903208,
         2130903212,
         2130903213,
         2130903216,
         2130903217,
         2130903218,
         2130903220,
         2130903221,
         2130903222,
         2130903223,
         2130903224,
         2130903225,
         2130903226,
         2130903231,
         2130903232,
         2130903233,
         2130903235,
         2130903243,
         2130903244,
         2130903245,
         2130903246,
         2130903247,
         2130903248,
         2130903249,
         2130903446,
         2130903553,
         2130903567,
         2130903571,
         2130903912,
         2130903928,
         2130903936,
         2130903946,
         2130904086,
         2130904096
      };
      // At 42 entries this is the second-longest array, after attrIdsUpperI with 74.
      attrIdsF = ids;
      attrIdsG = new int[]{2130903239, 2130903242};
      // 2130903754 here is also the only entry of attrIdsUpperA.
      attrIdsH = new int[]{2130903240, 2130903754, 2130903927};
      attrIdsI = new int[]{2130903139, 2130903140};
      // attrIdsJ is attrIdsI with its second value, 2130903140, dropped.
      attrIdsJ = new int[]{2130903139};
      attrIdsK = new int[]{16843017, 16843264, 2130903539};
      attrIdsL = new int[]{16843296, 16843916, 2130903422, 2130903953, 2130903954, 2130903955, 2130903956};
      ids = new int[]{
         16842964,
         16843191,
         16843192,
         16843193,
         16843194,
         16843237,
         2130903116,
         2130903117,
         2130903356,
         2130903430,
         2130903566,
         2130903568,
         2130903569,
         2130903570,
         2130903572,
         2130903573,
         2130903912,
         2130903928,
         2130903936,
         2130903992,
         2130903993,
         2130904141
      };
      // 2130903116 is the first ten-digit value here, as it is in attrIdsC, attrIdsO and
      // attrIdsUpperD.
      attrIdsM = ids;
      // 16842766 also opens attrIdsUpperI.
      attrIdsN = new int[]{16842766, 2130903205, 2130903926, 2130903959};
      ids = new int[]{
         16843277,
         2130903116,
         2130903382,
         2130903383,
         2130903384,
         2130903385,
         2130903845,
         2130903901,
         2130904202,
         2130904203,
         2130904204
      };
      attrIdsO = ids;
      // Its four leading values, 16843191 to 16843194, also appear in attrIdsM.
      attrIdsP = new int[]{16843191, 16843192, 16843193, 16843194, 2130903592, 2130903604, 2130903605, 2130903612, 2130903613, 2130903618};
      ids = new int[]{
         16843237, 2130903193, 2130903207, 2130903209, 2130903210, 2130903211, 2130903212, 2130903912, 2130903928, 2130903936, 2130903983, 2130903992, 2130903993
      };
      attrIdsQ = ids;
      ids = new int[]{
         16843015, 2130903176, 2130903178, 2130903180, 2130903181, 2130903185, 2130903199, 2130903214, 2130903447, 2130903454, 2130904179
      };
      attrIdsR = ids;
      // Both values also appear in attrIdsR, as its sixth and last entries.
      attrIdsS = new int[]{2130903185, 2130904179};
      // Holds just the pair that also appears in attrIdsB, attrIdsC, attrIdsF and five more
      // arrays.
      attrIdsT = new int[]{2130903928, 2130903936};
      // Two ascending runs: 2130904102 to 2130904105, then 2130904159 to 2130904161.
      attrIdsU = new int[]{2130904102, 2130904103, 2130904104, 2130904105, 2130904159, 2130904160, 2130904161};
      attrIdsV = new int[]{16843958, 16844159, 2130903700};
      // Differs from attrIdsV only in its first value, 16842804 instead of 16843958.
      attrIdsW = new int[]{16842804, 16844159, 2130903700};
      attrIdsX = new int[]{2130903719, 2130903721, 2130903839, 2130904001, 2130904127};
      // The only array that holds 2130903928 without 2130903936.
      attrIdsY = new int[]{16843093, 16843097, 16843173, 2130903722, 2130903928};
      ids = new int[]{
         2130903076,
         2130903116,
         2130903430,
         2130903590,
         2130903591,
         2130903596,
         2130903597,
         2130903601,
         2130903602,
         2130903603,
         2130903615,
         2130903616,
         2130903617,
         2130903618,
         2130903626,
         2130903784
      };
      // Sixteen entries, all ten-digit.
      attrIdsZ = ids;
      attrIdsUpperA = new int[]{2130903754};
      attrIdsUpperB = new int[]{2130903146};
      // The run 2130903351 to 2130903361 skips only 2130903356, which appears in attrIdsM instead.
      attrIdsUpperC = new int[]{
         2130903351,
         2130903352,
         2130903353,
         2130903354,
         2130903355,
         2130903357,
         2130903358,
         2130903359,
         2130903360,
         2130903361
      };
      attrIdsUpperD = new int[]{16843039, 16843040, 16843840, 2130903116, 2130903141, 2130903350, 2130903928, 2130903936};
      ids = new int[]{
         16843039,
         2130903074,
         2130903090,
         2130903113,
         2130903116,
         2130903117,
         2130903430,
         2130903774,
         2130903928,
         2130903936
      };
      attrIdsUpperE = ids;
      ids = new int[]{
         2130904013,
         2130904014,
         2130904015,
         2130904016,
         2130904017,
         2130904018,
         2130904019,
         2130904020,
         2130904021,
         2130904022,
         2130904023,
         2130904024,
         2130904025,
         2130904026,
         2130904027,
         2130904028,
         2130904029,
         2130904030,
         2130904031,
         2130904032,
         2130904033,
         2130904034,
         2130904036,
         2130904037,
         2130904039,
         2130904040,
         2130904041
      };
      // 27 values from 2130904013 to 2130904041, skipping 2130904035 and 2130904038.
      attrIdsUpperF = ids;
      ids = new int[]{
         16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903526, 2130903535, 2130904046, 2130904095
      };
      // Opens with 16842901 and 16842904, which attrIdsF also holds.
      attrIdsUpperG = ids;
      attrIdsUpperH = new int[]{2130904090};
      ids = new int[]{
         16842766,
         16842906,
         16843039,
         16843071,
         16843088,
         16843095,
         16843098,
         2130903159,
         2130903160,
         2130903161,
         2130903162,
         2130903163,
         2130903164,
         2130903165,
         2130903166,
         2130903167,
         2130903168,
         2130903169,
         2130903362,
         2130903363,
         2130903364,
         2130903365,
         2130903366,
         2130903367,
         2130903370,
         2130903371,
         2130903436,
         2130903437,
         2130903438,
         2130903439,
         2130903440,
         2130903441,
         2130903442,
         2130903443,
         2130903448,
         2130903449,
         2130903450,
         2130903451,
         2130903452,
         2130903453,
         2130903455,
         2130903456,
         2130903459,
         2130903548,
         2130903549,
         2130903550,
         2130903551,
         2130903557,
         2130903558,
         2130903559,
         2130903560,
         2130903869,
         2130903870,
         2130903871,
         2130903872,
         2130903873,
         2130903882,
         2130903883,
         2130903884,
         2130903890,
         2130903891,
         2130903892,
         2130903928,
         2130903936,
         2130903973,
         2130903974,
         2130903975,
         2130903976,
         2130903977,
         2130903978,
         2130903979,
         2130904005,
         2130904006,
         2130904007
      };
      // Longest array at 74 entries; seven eight-digit values come first.
      attrIdsUpperI = ids;
      // 16842804 also opens attrIdsF and attrIdsW.
      attrIdsUpperJ = new int[]{16842804, 2130903444, 2130903445};
   }
}
