/*
 * Holds fixed lookup data and no behaviour: 132 int arrays of attribute ids and 258 int constants
 * that serve as positions inside those arrays. A caller takes one STYLEABLE array and reads a
 * single entry from it with an INDEX constant. Nothing here records which constant goes with which
 * array, so that pairing lives with the callers. The class is abstract and has only static
 * members, so it is used through its name and never as an instance. An array's contents and the
 * index values used with it must change together: moving an id within an array changes the
 * position its index constant has to hold.
 */
package app.resource.ids;

/**
 * Attribute id arrays for styleables, and the indices of single attributes within those arrays.
 */
public abstract class StyleableIds {

    // Indices into the styleable attribute arrays
    public static final int INDEX_1 = 3;
    /**
     * INDEX_2 holds 35, so it only works with an array of at least 36 entries. STYLEABLE_26 (42
     * entries) or STYLEABLE_45 (37) would accept it, while STYLEABLE_1 (29) would throw
     * ArrayIndexOutOfBoundsException. Each INDEX field is a compile-time constant, so javac copies
     * its value into the classes that read it; changing a value here means recompiling those
     * classes too.
     */
    public static final int INDEX_2 = 35;
    /**
     * Reading INDEX_3 or any other INDEX constant does not initialize the class, because constant
     * variables are resolved at compile time. The first access to a STYLEABLE array does
     * initialize it, and that is when all 132 arrays are built, in declaration order.
     */
    public static final int INDEX_3 = 2;
    public static final int INDEX_4 = 7;
    public static final int INDEX_5 = 6;
    public static final int INDEX_6 = 24;
    public static final int INDEX_7 = 4;
    public static final int INDEX_8 = 36;
    /**
     * INDEX_9 repeats the value 3 already held by INDEX_1. Equal values are not interchangeable:
     * each one is a position in whatever array its caller pairs it with, and position 3 holds a
     * different id in nearly every array below.
     */
    public static final int INDEX_9 = 3;
    public static final int INDEX_10 = 8;
    public static final int INDEX_11 = 7;
    public static final int INDEX_12 = 25;
    public static final int INDEX_13 = 5;
    public static final int INDEX_14 = 37;
    public static final int INDEX_15 = 4;
    public static final int INDEX_16 = 9;
    public static final int INDEX_17 = 26;
    public static final int INDEX_18 = 6;
    /**
     * The values are not ordered by constant number. INDEX_2, INDEX_8 and INDEX_14 go 35, 36, 37,
     * then INDEX_19 jumps to 39, and 38 turns up later as INDEX_73. No constant's value can be
     * worked out from its neighbours.
     */
    public static final int INDEX_19 = 39;
    public static final int INDEX_20 = 5;
    public static final int INDEX_21 = 10;
    public static final int INDEX_22 = 27;
    public static final int INDEX_23 = 7;
    public static final int INDEX_24 = 40;
    public static final int INDEX_25 = 6;
    public static final int INDEX_26 = 11;
    public static final int INDEX_27 = 28;
    public static final int INDEX_28 = 8;
    public static final int INDEX_29 = 41;
    public static final int INDEX_30 = 7;
    public static final int INDEX_31 = 12;
    public static final int INDEX_32 = 29;
    public static final int INDEX_33 = 9;
    public static final int INDEX_34 = 8;
    public static final int INDEX_35 = 13;
    public static final int INDEX_36 = 30;
    public static final int INDEX_37 = 10;
    /**
     * INDEX_38 is 0, the first position. It reads an entry from every non-empty array here but
     * throws against STYLEABLE_4, which has length 0.
     */
    public static final int INDEX_38 = 0;
    public static final int INDEX_39 = 9;
    public static final int INDEX_40 = 14;
    public static final int INDEX_41 = 31;
    public static final int INDEX_42 = 11;
    public static final int INDEX_43 = 1;
    public static final int INDEX_44 = 15;
    public static final int INDEX_45 = 32;
    public static final int INDEX_46 = 12;
    public static final int INDEX_47 = 2;
    public static final int INDEX_48 = 16;
    public static final int INDEX_49 = 33;
    public static final int INDEX_50 = 13;
    public static final int INDEX_51 = 3;
    /**
     * INDEX_52 is another 0. Many constants share the values 0, 1 and 2, which fit even the
     * two-entry arrays such as STYLEABLE_22 or STYLEABLE_64.
     */
    public static final int INDEX_52 = 0;
    public static final int INDEX_53 = 17;
    public static final int INDEX_54 = 34;
    public static final int INDEX_55 = 14;
    public static final int INDEX_56 = 4;
    public static final int INDEX_57 = 1;
    public static final int INDEX_58 = 18;
    public static final int INDEX_59 = 35;
    public static final int INDEX_60 = 15;
    public static final int INDEX_61 = 5;
    public static final int INDEX_62 = 19;
    public static final int INDEX_63 = 0;
    public static final int INDEX_64 = 36;
    public static final int INDEX_65 = 16;
    public static final int INDEX_66 = 6;
    public static final int INDEX_67 = 20;
    public static final int INDEX_68 = 1;
    public static final int INDEX_69 = 37;
    public static final int INDEX_70 = 0;
    /**
     * INDEX_71 is 23. The largest array that still fits it is STYLEABLE_93 (25 entries, last
     * position 24); the 22-entry STYLEABLE_17 is too short.
     */
    public static final int INDEX_71 = 23;
    public static final int INDEX_72 = 2;
    public static final int INDEX_73 = 38;
    public static final int INDEX_74 = 0;
    public static final int INDEX_75 = 1;
    public static final int INDEX_76 = 24;
    public static final int INDEX_77 = 3;
    public static final int INDEX_78 = 39;
    public static final int INDEX_79 = 0;
    public static final int INDEX_80 = 4;
    public static final int INDEX_81 = 40;
    public static final int INDEX_82 = 0;
    public static final int INDEX_83 = 1;
    /**
     * INDEX_84 and INDEX_85 are both 0, which means two separate attributes in their callers can
     * still resolve to the same position in two different arrays.
     */
    public static final int INDEX_84 = 0;
    public static final int INDEX_85 = 0;
    public static final int INDEX_86 = 5;
    public static final int INDEX_87 = 41;
    public static final int INDEX_88 = 1;
    public static final int INDEX_89 = 1;
    public static final int INDEX_90 = 1;
    public static final int INDEX_91 = 6;
    public static final int INDEX_92 = 42;
    public static final int INDEX_93 = 2;
    public static final int INDEX_94 = 0;
    public static final int INDEX_95 = 2;
    public static final int INDEX_96 = 7;
    public static final int INDEX_97 = 43;
    public static final int INDEX_98 = 3;
    public static final int INDEX_99 = 1;
    public static final int INDEX_100 = 3;
    public static final int INDEX_101 = 0;
    public static final int INDEX_102 = 8;
    public static final int INDEX_103 = 44;
    public static final int INDEX_104 = 4;
    public static final int INDEX_105 = 2;
    public static final int INDEX_106 = 4;
    public static final int INDEX_107 = 1;
    public static final int INDEX_108 = 9;
    public static final int INDEX_109 = 45;
    public static final int INDEX_110 = 5;
    public static final int INDEX_111 = 5;
    public static final int INDEX_112 = 2;
    public static final int INDEX_113 = 0;
    public static final int INDEX_114 = 10;
    public static final int INDEX_115 = 46;
    public static final int INDEX_116 = 6;
    public static final int INDEX_117 = 6;
    /**
     * INDEX_118 is 12, valid only with arrays of 13 or more entries. STYLEABLE_23 (18 entries)
     * holds 2130969401 at that position, while in the 12-entry STYLEABLE_21, 12 is one past the
     * end.
     */
    public static final int INDEX_118 = 12;
    public static final int INDEX_119 = 47;
    public static final int INDEX_120 = 7;
    public static final int INDEX_121 = 7;
    public static final int INDEX_122 = 0;
    public static final int INDEX_123 = 14;
    public static final int INDEX_124 = 48;
    public static final int INDEX_125 = 8;
    public static final int INDEX_126 = 8;
    public static final int INDEX_127 = 1;
    public static final int INDEX_128 = 49;
    public static final int INDEX_129 = 9;
    public static final int INDEX_130 = 9;
    public static final int INDEX_131 = 2;
    public static final int INDEX_132 = 0;
    public static final int INDEX_133 = 50;
    public static final int INDEX_134 = 10;
    public static final int INDEX_135 = 10;
    /**
     * INDEX_136 is 0. Single-entry arrays such as STYLEABLE_2, STYLEABLE_97 or STYLEABLE_131 can
     * only be read at this position.
     */
    public static final int INDEX_136 = 0;
    public static final int INDEX_137 = 51;
    public static final int INDEX_138 = 11;
    public static final int INDEX_139 = 11;
    public static final int INDEX_140 = 0;
    public static final int INDEX_141 = 52;
    public static final int INDEX_142 = 12;
    public static final int INDEX_143 = 12;
    public static final int INDEX_144 = 0;
    public static final int INDEX_145 = 0;
    public static final int INDEX_146 = 1;
    public static final int INDEX_147 = 53;
    public static final int INDEX_148 = 13;
    public static final int INDEX_149 = 13;
    public static final int INDEX_150 = 1;
    public static final int INDEX_151 = 2;
    public static final int INDEX_152 = 54;
    public static final int INDEX_153 = 14;
    public static final int INDEX_154 = 14;
    public static final int INDEX_155 = 2;
    public static final int INDEX_156 = 3;
    /**
     * INDEX_157 holds 57, so it needs an array of at least 58 entries. STYLEABLE_60 (76) and
     * STYLEABLE_122 (65) qualify, and STYLEABLE_45 (37) does not.
     */
    public static final int INDEX_157 = 57;
    public static final int INDEX_158 = 15;
    public static final int INDEX_159 = 15;
    public static final int INDEX_160 = 0;
    public static final int INDEX_161 = 4;
    public static final int INDEX_162 = 58;
    public static final int INDEX_163 = 16;
    public static final int INDEX_164 = 16;
    public static final int INDEX_165 = 1;
    public static final int INDEX_166 = 5;
    public static final int INDEX_167 = 59;
    public static final int INDEX_168 = 17;
    public static final int INDEX_169 = 19;
    public static final int INDEX_170 = 2;
    public static final int INDEX_171 = 6;
    public static final int INDEX_172 = 60;
    public static final int INDEX_173 = 18;
    public static final int INDEX_174 = 20;
    public static final int INDEX_175 = 3;
    public static final int INDEX_176 = 7;
    public static final int INDEX_177 = 61;
    public static final int INDEX_178 = 19;
    public static final int INDEX_179 = 0;
    public static final int INDEX_180 = 4;
    public static final int INDEX_181 = 8;
    public static final int INDEX_182 = 62;
    public static final int INDEX_183 = 20;
    public static final int INDEX_184 = 1;
    public static final int INDEX_185 = 0;
    public static final int INDEX_186 = 5;
    public static final int INDEX_187 = 9;
    public static final int INDEX_188 = 63;
    public static final int INDEX_189 = 21;
    public static final int INDEX_190 = 1;
    public static final int INDEX_191 = 6;
    public static final int INDEX_192 = 10;
    /**
     * INDEX_193 holds 64, the largest value among the index constants. STYLEABLE_122 has exactly
     * 65 entries, so 64 is its last position and reads 2130969581.
     */
    public static final int INDEX_193 = 64;
    public static final int INDEX_194 = 22;
    public static final int INDEX_195 = 2;
    public static final int INDEX_196 = 7;
    public static final int INDEX_197 = 11;
    public static final int INDEX_198 = 23;
    public static final int INDEX_199 = 0;
    public static final int INDEX_200 = 8;
    public static final int INDEX_201 = 12;
    /**
     * INDEX_202 returns to 0 after the high run of values just above it. High and low values are
     * interleaved throughout, so a bound check against one array length cannot be applied to the
     * whole block.
     */
    public static final int INDEX_202 = 0;
    public static final int INDEX_203 = 24;
    public static final int INDEX_204 = 1;
    public static final int INDEX_205 = 9;
    public static final int INDEX_206 = 13;
    public static final int INDEX_207 = 1;
    public static final int INDEX_208 = 25;
    public static final int INDEX_209 = 0;
    public static final int INDEX_210 = 2;
    public static final int INDEX_211 = 14;
    public static final int INDEX_212 = 2;
    public static final int INDEX_213 = 26;
    public static final int INDEX_214 = 1;
    public static final int INDEX_215 = 3;
    public static final int INDEX_216 = 15;
    public static final int INDEX_217 = 27;
    public static final int INDEX_218 = 4;
    public static final int INDEX_219 = 16;
    public static final int INDEX_220 = 28;
    public static final int INDEX_221 = 6;
    /**
     * INDEX_222 is 0 and INDEX_227 below is 0 as well. A duplicate value does not mean a duplicate
     * attribute, since each is used against its own array.
     */
    public static final int INDEX_222 = 0;
    public static final int INDEX_223 = 17;
    public static final int INDEX_224 = 29;
    public static final int INDEX_225 = 7;
    public static final int INDEX_226 = 1;
    public static final int INDEX_227 = 0;
    public static final int INDEX_228 = 18;
    public static final int INDEX_229 = 30;
    public static final int INDEX_230 = 0;
    public static final int INDEX_231 = 8;
    public static final int INDEX_232 = 2;
    public static final int INDEX_233 = 1;
    public static final int INDEX_234 = 19;
    public static final int INDEX_235 = 31;
    public static final int INDEX_236 = 1;
    public static final int INDEX_237 = 9;
    public static final int INDEX_238 = 3;
    public static final int INDEX_239 = 2;
    public static final int INDEX_240 = 20;
    public static final int INDEX_241 = 0;
    public static final int INDEX_242 = 32;
    public static final int INDEX_243 = 2;
    public static final int INDEX_244 = 4;
    public static final int INDEX_245 = 3;
    public static final int INDEX_246 = 21;
    public static final int INDEX_247 = 1;
    public static final int INDEX_248 = 33;
    public static final int INDEX_249 = 0;
    public static final int INDEX_250 = 5;
    public static final int INDEX_251 = 4;
    public static final int INDEX_252 = 22;
    public static final int INDEX_253 = 2;
    public static final int INDEX_254 = 34;
    public static final int INDEX_255 = 1;
    public static final int INDEX_256 = 6;
    public static final int INDEX_257 = 5;
    /**
     * INDEX_258 holds 23 and is the last index constant. No constant here is negative, so only the
     * upper bound, the length of the paired array, can be exceeded.
     */
    public static final int INDEX_258 = 23;

    /**
     * 29 ids, so valid positions are 0 to 28. Its first two ids, 2130968650 and 2130968657, also
     * open STYLEABLE_5 at positions 0 and 1.
     */
    public static final int[] STYLEABLE_1 = new int[]{
        2130968650, 2130968657, 2130968658, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839,
        2130968840, 2130968880, 2130968907, 2130968908, 2130968938, 2130969056, 2130969063, 2130969071,
        2130969072, 2130969077, 2130969097, 2130969119, 2130969241, 2130969378, 2130969435, 2130969456,
        2130969457, 2130969574, 2130969578, 2130969691, 2130969703};

    /**
     * A single id, so 0 is the only position that reads it and any larger index throws. The same
     * id also opens STYLEABLE_40 and STYLEABLE_62.
     */
    public static final int[] STYLEABLE_2 = new int[]{16842931};

    /**
     * Its one id, 16843071, is also at position 0 of STYLEABLE_25 but at position 11 of
     * STYLEABLE_35. One id has no fixed position across arrays.
     */
    public static final int[] STYLEABLE_3 = new int[]{16843071};

    /**
     * Empty, with length 0: a loop over it runs zero times, and every index constant, even 0,
     * throws ArrayIndexOutOfBoundsException against it.
     */
    public static final int[] STYLEABLE_4 = new int[]{};

    /**
     * Six ids. Positions 0 and 1 match STYLEABLE_1, but position 2 holds 2130968793 here and
     * 2130968658 there, so the same index reads the same id in both arrays only at 0 and 1.
     */
    public static final int[] STYLEABLE_5 = new int[]{
        2130968650, 2130968657, 2130968793, 2130969056, 2130969578, 2130969703};

    public static final int[] STYLEABLE_6 = new int[]{
        2130968964, 2130969103};

    /**
     * Eight entries: one id below 17,000,000 at position 0, then seven above 2,130,000,000 at
     * positions 1 to 7.
     */
    public static final int[] STYLEABLE_7 = new int[]{
        16842994, 2130968712, 2130968713, 2130969230, 2130969231, 2130969374, 2130969525, 2130969531};

    /**
     * Holds the same six ids in the same order as STYLEABLE_113, yet each initializer creates its
     * own array. The two therefore compare unequal with == while Arrays.equals returns true, and a
     * write into one does not show in the other.
     */
    public static final int[] STYLEABLE_8 = new int[]{
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * 16843161 sits at position 1 here but at position 0 in STYLEABLE_10 and STYLEABLE_114, so
     * reading that id takes index 1 in this array and 0 in the other two.
     */
    public static final int[] STYLEABLE_9 = new int[]{16842960, 16843161};

    public static final int[] STYLEABLE_10 = new int[]{
        16843161, 16843849, 16843850, 16843851};

    /**
     * Eight ids: three below 17,000,000 at positions 0 to 2, then five larger ones at positions 3
     * to 7.
     */
    public static final int[] STYLEABLE_11 = new int[]{
        16842964, 16843919, 16844096, 2130968938, 2130968965, 2130969220, 2130969221, 2130969566};

    public static final int[] STYLEABLE_12 = new int[]{
        2130969560, 2130969561, 2130969563, 2130969564};

    public static final int[] STYLEABLE_13 = new int[]{
        2130969216, 2130969217, 2130969218};

    public static final int[] STYLEABLE_14 = new int[]{
        16843033, 2130969551, 2130969689, 2130969690};

    public static final int[] STYLEABLE_15 = new int[]{
        16843074, 2130969684, 2130969685, 2130969686};

    /**
     * All seven ids are below 17,000,000. 16842804 at position 0 also opens STYLEABLE_17,
     * STYLEABLE_26, STYLEABLE_78, STYLEABLE_123 and STYLEABLE_125.
     */
    public static final int[] STYLEABLE_16 = new int[]{
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    /**
     * 22 ids, so positions 0 to 21 are valid. Index values such as 24 or 35 fall outside it.
     */
    public static final int[] STYLEABLE_17 = new int[]{
        16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968920, 2130968921,
        2130968922, 2130968923, 2130968925, 2130968926, 2130968927, 2130968928, 2130968942, 2130969011,
        2130969033, 2130969042, 2130969146, 2130969223, 2130969626, 2130969660};

    /**
     * Well over a hundred ids, so every index value declared above, at most 64, fits inside it.
     * Only its first two ids, at positions 0 and 1, are below 17,000,000.
     */
    public static final int[] STYLEABLE_18 = new int[]{
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
        2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
        2130968609, 2130968610, 2130968614, 2130968621, 2130968622, 2130968623, 2130968624, 2130968642,
        2130968687, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968715, 2130968716,
        2130968742, 2130968751, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807,
        2130968808, 2130968815, 2130968816, 2130968823, 2130968850, 2130968898, 2130968903, 2130968904,
        2130968910, 2130968915, 2130968930, 2130968931, 2130968934, 2130968935, 2130968937, 2130969071,
        2130969091, 2130969226, 2130969227, 2130969228, 2130969229, 2130969232, 2130969233, 2130969234,
        2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969408, 2130969409,
        2130969410, 2130969434, 2130969436, 2130969464, 2130969466, 2130969467, 2130969468, 2130969500,
        2130969503, 2130969505, 2130969506, 2130969542, 2130969543, 2130969591, 2130969637, 2130969639,
        2130969640, 2130969641, 2130969643, 2130969644, 2130969645, 2130969646, 2130969654, 2130969655,
        2130969705, 2130969706, 2130969707, 2130969708, 2130969748, 2130969763, 2130969764, 2130969765,
        2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969772};

    /**
     * 12 ids with no entry below 17,000,000; valid positions are 0 to 11.
     */
    public static final int[] STYLEABLE_19 = new int[]{
        2130968651, 2130968661, 2130968662, 2130968664, 2130968665, 2130968666, 2130969073, 2130969074,
        2130969279, 2130969386, 2130969745, 2130969746};

    /**
     * Nine entries: 16843065 at position 0, then eight larger ids at positions 1 to 8.
     */
    public static final int[] STYLEABLE_20 = new int[]{
        16843065, 2130969061, 2130969098, 2130969335, 2130969517, 2130969519, 2130969716, 2130969719,
        2130969721};

    /**
     * 2130969401, 2130969403 and 2130969404 fill positions 9 to 11 here, its last three. In
     * STYLEABLE_23 the same ids fill positions 12 to 14.
     */
    public static final int[] STYLEABLE_21 = new int[]{
        2130968659, 2130968938, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130969064,
        2130969377, 2130969401, 2130969403, 2130969404};

    public static final int[] STYLEABLE_22 = new int[]{16843072, 2130969114};

    /**
     * The four ids 2130969401 to 2130969407 fill positions 12 to 15 here and positions 0 to 3 in
     * STYLEABLE_54. Reading 2130969401 takes index 12 in this array and 0 in that one.
     */
    public static final int[] STYLEABLE_23 = new int[]{
        16843039, 16843840, 2130968659, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
        2130968680, 2130968681, 2130968682, 2130969049, 2130969401, 2130969403, 2130969404, 2130969407,
        2130969510, 2130969513};

    /**
     * One entry; only position 0 is valid.
     */
    public static final int[] STYLEABLE_24 = new int[]{2130968628};

    public static final int[] STYLEABLE_25 = new int[]{
        16843071, 16843072, 2130968719, 2130968720, 2130968721, 2130968723, 2130968724, 2130968725,
        2130968841, 2130968842, 2130968844, 2130968845, 2130968847};

    /**
     * 42 ids at positions 0 to 41. The seven below 17,000,000 take positions 0 to 6, so 2130968745
     * is at position 7.
     */
    public static final int[] STYLEABLE_26 = new int[]{
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968745, 2130968746,
        2130968749, 2130968750, 2130968752, 2130968753, 2130968754, 2130968756, 2130968757, 2130968758,
        2130968759, 2130968760, 2130968761, 2130968762, 2130968767, 2130968768, 2130968769, 2130968771,
        2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968954,
        2130969062, 2130969078, 2130969083, 2130969482, 2130969510, 2130969513, 2130969521, 2130969656,
        2130969665};

    public static final int[] STYLEABLE_27 = new int[]{
        2130968744, 2130968763, 2130968764, 2130968765, 2130969507, 2130969532, 2130969534};

    public static final int[] STYLEABLE_28 = new int[]{
        2130969099, 2130969101, 2130969102};

    public static final int[] STYLEABLE_29 = new int[]{
        2130968782, 2130968785};

    public static final int[] STYLEABLE_30 = new int[]{
        2130968783, 2130969269, 2130969508};

    /**
     * 22 ids with none below 17,000,000; valid positions are 0 to 21.
     */
    public static final int[] STYLEABLE_31 = new int[]{
        2130968797, 2130968798, 2130968799, 2130968848, 2130968967, 2130968968, 2130968969, 2130968970,
        2130968971, 2130968972, 2130968973, 2130968974, 2130968977, 2130969044, 2130969284, 2130969490,
        2130969492, 2130969567, 2130969691, 2130969693, 2130969694, 2130969704};

    public static final int[] STYLEABLE_32 = new int[]{2130969154, 2130969155};

    public static final int[] STYLEABLE_33 = new int[]{
        16843173, 16843551, 16844359, 2130968629, 2130969142};

    public static final int[] STYLEABLE_34 = new int[]{
        16843015, 2130968710, 2130968717, 2130968718};

    /**
     * Its first 27 ids are below 17,000,000, so they fill positions 0 to 26 and 2130968632 starts
     * at 27. 2130968669 therefore lands at position 29 here, 25 in STYLEABLE_36 and 31 in
     * STYLEABLE_38.
     */
    public static final int[] STYLEABLE_35 = new int[]{
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968633,
        2130968669, 2130968670, 2130968671, 2130968737, 2130968830, 2130968831, 2130968919, 2130969013,
        2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021,
        2130969022, 2130969023, 2130969024, 2130969025, 2130969027, 2130969028, 2130969029, 2130969030,
        2130969031, 2130969052, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161,
        2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
        2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
        2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
        2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
        2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
        2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210,
        2130969211, 2130969214, 2130969219, 2130969368, 2130969369, 2130969416, 2130969424, 2130969432,
        2130969458, 2130969459, 2130969460, 2130969724, 2130969726, 2130969728, 2130969753};

    /**
     * Opens with 25 ids below 17,000,000, against 27 in STYLEABLE_35 and 29 in STYLEABLE_38. Ids
     * shared by the three arrays sit at different positions in each, so an index worked out for
     * one of them does not carry over to the others.
     */
    public static final int[] STYLEABLE_36 = new int[]{
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
        16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
        16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968669, 2130968670, 2130968671,
        2130968737, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968827, 2130968830,
        2130968831, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019,
        2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969027, 2130969028,
        2130969029, 2130969030, 2130969031, 2130969052, 2130969148, 2130969156, 2130969157, 2130969158,
        2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166,
        2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174,
        2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182,
        2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
        2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
        2130969199, 2130969200, 2130969201, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
        2130969208, 2130969209, 2130969210, 2130969211, 2130969214, 2130969215, 2130969219};

    /**
     * Two ids; valid positions are 0 and 1.
     */
    public static final int[] STYLEABLE_37 = new int[]{2130968833, 2130969428};

    /**
     * 29 ids below 17,000,000, two more than STYLEABLE_35, because 16843189 and 16843190 sit at
     * positions 13 and 14. Every later id below that bound is two positions further on than in
     * STYLEABLE_35: for example 16843551 is at 15 here and 13 there.
     */
    public static final int[] STYLEABLE_38 = new int[]{
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968632, 2130968633, 2130968669, 2130968670, 2130968671, 2130968737, 2130968826, 2130968830,
        2130968831, 2130968897, 2130968919, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017,
        2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025,
        2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969052, 2130969156, 2130969157,
        2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
        2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
        2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182,
        2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
        2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969198, 2130969199,
        2130969200, 2130969201, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
        2130969209, 2130969210, 2130969211, 2130969214, 2130969219, 2130969368, 2130969369, 2130969416,
        2130969424, 2130969432, 2130969460, 2130969726, 2130969728};

    /**
     * Two ids; any index above 1 is out of range.
     */
    public static final int[] STYLEABLE_39 = new int[]{2130969141, 2130969565};

    /**
     * Seven entries. Position 0 holds 16842931, the same id that fills STYLEABLE_2 and opens
     * STYLEABLE_62.
     */
    public static final int[] STYLEABLE_40 = new int[]{
        16842931, 2130969151, 2130969152, 2130969153, 2130969202, 2130969212, 2130969213};

    /**
     * 11 ids; valid positions are 0 to 10.
     */
    public static final int[] STYLEABLE_41 = new int[]{
        2130968640, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968881,
        2130968882, 2130968883, 2130969332};

    /**
     * Eight ids, all above 2,130,000,000; positions 0 to 7.
     */
    public static final int[] STYLEABLE_42 = new int[]{
        2130968638, 2130968639, 2130968667, 2130968801, 2130968924, 2130969048, 2130969541, 2130969672};

    public static final int[] STYLEABLE_43 = new int[]{
        2130968796, 2130968938, 2130968975, 2130969062, 2130969521, 2130969529};

    public static final int[] STYLEABLE_44 = new int[]{2130968672, 2130968673};

    /**
     * 37 ids, so the last position is 36. 2130968659 and 2130968660 sit at positions 1 and 2, the
     * same places they take in STYLEABLE_130.
     */
    public static final int[] STYLEABLE_45 = new int[]{
        16842766, 2130968659, 2130968660, 2130968686, 2130968938, 2130968954, 2130968983, 2130968984,
        2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992,
        2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000,
        2130969001, 2130969002, 2130969003, 2130969004, 2130969062, 2130969076, 2130969283, 2130969451,
        2130969482, 2130969510, 2130969513, 2130969521, 2130969739};

    /**
     * Its only id, 2130968672, is also at position 0 of STYLEABLE_44, so index 0 reads the same id
     * from both.
     */
    public static final int[] STYLEABLE_46 = new int[]{2130968672};

    public static final int[] STYLEABLE_47 = new int[]{2130969130, 2130969224};

    public static final int[] STYLEABLE_48 = new int[]{
        2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040};

    /**
     * Ten entries: five below 17,000,000 at positions 0 to 4, then five larger ids at positions 5
     * to 9.
     */
    public static final int[] STYLEABLE_49 = new int[]{
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969032, 2130969041, 2130969042, 2130969043,
        2130969733};

    public static final int[] STYLEABLE_50 = new int[]{
        16843017, 16843264, 2130969045};

    /**
     * 12 ids, all below 17,000,000; positions 0 to 11.
     */
    public static final int[] STYLEABLE_51 = new int[]{
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051};

    public static final int[] STYLEABLE_52 = new int[]{16843173, 16844052};

    public static final int[] STYLEABLE_53 = new int[]{
        2130968631, 2130968683, 2130968703, 2130968849, 2130968871, 2130969092, 2130969093, 2130969094,
        2130969095, 2130969398, 2130969484, 2130969485, 2130969487, 2130969755};

    /**
     * Holds exactly the ids at positions 12 to 15 of STYLEABLE_23, shifted down to positions 0 to
     * 3.
     */
    public static final int[] STYLEABLE_54 = new int[]{2130969401, 2130969403, 2130969404, 2130969407};

    public static final int[] STYLEABLE_55 = new int[]{
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130968873, 2130969047, 2130969368, 2130969370, 2130969724, 2130969726,
        2130969728};

    /**
     * 21 ids. The first 16 match STYLEABLE_58 in order, and only the last five differ: 2130969757
     * is at 16 here and at 17 there.
     */
    public static final int[] STYLEABLE_56 = new int[]{
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968873, 2130969047, 2130969368, 2130969370, 2130969726, 2130969728, 2130969757,
        2130969758, 2130969759, 2130969760, 2130969761};

    public static final int[] STYLEABLE_57 = new int[]{
        2130968873, 2130968919, 2130969047, 2130969139, 2130969370, 2130969416, 2130969418, 2130969419,
        2130969420, 2130969421, 2130969535, 2130969726};

    /**
     * 21 ids. It ends with 2130969756 to 2130969760, one id lower than the tail of STYLEABLE_56,
     * so indices 16 to 20 read different ids in the two arrays.
     */
    public static final int[] STYLEABLE_58 = new int[]{
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968873, 2130969047, 2130969368, 2130969370, 2130969726, 2130969728, 2130969756,
        2130969757, 2130969758, 2130969759, 2130969760};

    public static final int[] STYLEABLE_59 = new int[]{
        2130969047, 2130969370, 2130969371, 2130969372, 2130969388, 2130969390, 2130969391, 2130969730,
        2130969731, 2130969732, 2130969750, 2130969751, 2130969752};

    /**
     * 76 ids, so valid positions are 0 to 75; the nine below 17,000,000 fill positions 0 to 8.
     */
    public static final int[] STYLEABLE_60 = new int[]{
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130968669, 2130968670, 2130968671, 2130968737, 2130968830, 2130968831, 2130969052, 2130969156,
        2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
        2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
        2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180,
        2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
        2130969189, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
        2130969198, 2130969199, 2130969200, 2130969201, 2130969203, 2130969204, 2130969205, 2130969206,
        2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969214, 2130969219, 2130969281,
        2130969288, 2130969334, 2130969338};

    /**
     * Nine entries: five below 17,000,000 at positions 0 to 4, then four larger ids.
     */
    public static final int[] STYLEABLE_61 = new int[]{
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968908, 2130968913, 2130969290,
        2130969520};

    public static final int[] STYLEABLE_62 = new int[]{
        16842931, 16842996, 16842997, 16843137};

    public static final int[] STYLEABLE_63 = new int[]{2130969096, 2130969100};

    public static final int[] STYLEABLE_64 = new int[]{16843436, 16843437};

    /**
     * Four ids; valid positions are 0 to 3.
     */
    public static final int[] STYLEABLE_65 = new int[]{2130968652, 2130968653, 2130968654, 2130968655};

    public static final int[] STYLEABLE_66 = new int[]{
        2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249};

    /**
     * Its one id, 16843296, is at position 2 of STYLEABLE_105 but at position 0 here.
     */
    public static final int[] STYLEABLE_67 = new int[]{16843296};

    /**
     * 2130968659 sits at position 6 here, after six smaller ids, but at position 1 in STYLEABLE_45
     * and STYLEABLE_130.
     */
    public static final int[] STYLEABLE_68 = new int[]{
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968659, 2130968660, 2130968858,
        2130968938, 2130969077, 2130969079, 2130969080, 2130969081, 2130969084, 2130969085, 2130969482,
        2130969510, 2130969513, 2130969568, 2130969569};

    /**
     * 2130969507 is at position 1 here and at position 4 in STYLEABLE_27; 2130969534 is at 2 here
     * and at 6 there.
     */
    public static final int[] STYLEABLE_69 = new int[]{2130968743, 2130969507, 2130969534};

    public static final int[] STYLEABLE_70 = new int[]{
        16843277, 2130968884, 2130968885, 2130968886, 2130968887, 2130969384, 2130969465, 2130969773,
        2130969774, 2130969775};

    public static final int[] STYLEABLE_71 = new int[]{
        16843191, 16843192, 16843193, 16843194, 2130969112, 2130969123, 2130969124, 2130969131,
        2130969132, 2130969136};

    /**
     * 12 ids. 2130969510 is at position 7 here but at position 0 in STYLEABLE_76, and at 21 in
     * STYLEABLE_93.
     */
    public static final int[] STYLEABLE_72 = new int[]{
        16843237, 2130968722, 2130968745, 2130968747, 2130968748, 2130968749, 2130969482, 2130969510,
        2130969513, 2130969562, 2130969568, 2130969569};

    /**
     * Same two ids in the same order as STYLEABLE_75, but the two are separate array objects.
     */
    public static final int[] STYLEABLE_73 = new int[]{2130968717, 2130969740};

    public static final int[] STYLEABLE_74 = new int[]{2130968909, 2130968911, 2130968912, 2130968914};

    public static final int[] STYLEABLE_75 = new int[]{2130968717, 2130969740};

    /**
     * Two ids that also appear together at positions 16 and 17 of STYLEABLE_23 and at 7 and 8 of
     * STYLEABLE_72.
     */
    public static final int[] STYLEABLE_76 = new int[]{2130969510, 2130969513};

    /**
     * Differs from STYLEABLE_78 only at position 0, so indices 1 and 2 read the same ids from
     * either array.
     */
    public static final int[] STYLEABLE_77 = new int[]{16843958, 16844159, 2130969223};

    public static final int[] STYLEABLE_78 = new int[]{16842804, 16844159, 2130969223};

    public static final int[] STYLEABLE_79 = new int[]{2130968784, 2130969140};

    public static final int[] STYLEABLE_80 = new int[]{2130969377, 2130969575, 2130969692};

    /**
     * Six ids. STYLEABLE_82 holds its first two, 16842766 and 16842960, one position later (at 1
     * and 2) because 16842754 comes first there.
     */
    public static final int[] STYLEABLE_81 = new int[]{
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    /**
     * 23 ids at positions 0 to 22. The 13 below 17,000,000 fill positions 0 to 12.
     */
    public static final int[] STYLEABLE_82 = new int[]{
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968630, 2130968834,
        2130969084, 2130969085, 2130969387, 2130969518, 2130969710};

    public static final int[] STYLEABLE_83 = new int[]{
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969450, 2130969570};

    public static final int[] STYLEABLE_84 = new int[]{
        2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344};

    /**
     * Ten ids; valid positions are 0 to 9.
     */
    public static final int[] STYLEABLE_85 = new int[]{
        2130968632, 2130968633, 2130968919, 2130969367, 2130969369, 2130969416, 2130969458, 2130969459,
        2130969460, 2130969726};

    public static final int[] STYLEABLE_86 = new int[]{2130969389, 2130969392};

    /**
     * Six ids; valid positions are 0 to 5.
     */
    public static final int[] STYLEABLE_87 = new int[]{2130968636, 2130968872, 2130969148, 2130969345,
            2130969368, 2130969522};

    public static final int[] STYLEABLE_88 = new int[]{2130968889, 2130969149};

    public static final int[] STYLEABLE_89 = new int[]{2130969623, 2130969624, 2130969625};

    public static final int[] STYLEABLE_90 = new int[]{
        16843093, 16843097, 16843173, 2130969243, 2130969510};

    /**
     * 14 ids; valid positions are 0 to 13.
     */
    public static final int[] STYLEABLE_91 = new int[]{
        2130968659, 2130968938, 2130969110, 2130969111, 2130969116, 2130969117, 2130969120, 2130969121,
        2130969122, 2130969134, 2130969135, 2130969136, 2130969145, 2130969291};

    public static final int[] STYLEABLE_92 = new int[]{2130969055, 2130969292};

    /**
     * 25 ids, last position 24. 2130969510 and 2130969513 sit at positions 21 and 22.
     */
    public static final int[] STYLEABLE_93 = new int[]{
        16842964, 16842973, 16843039, 2130968938, 2130969055, 2130969111, 2130969113, 2130969115,
        2130969116, 2130969117, 2130969118, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127,
        2130969128, 2130969129, 2130969133, 2130969136, 2130969291, 2130969510, 2130969513, 2130969571,
        2130969572};

    public static final int[] STYLEABLE_94 = new int[]{2130968781, 2130969622};

    /**
     * 19 ids, all above 2,130,000,000; valid positions are 0 to 18.
     */
    public static final int[] STYLEABLE_95 = new int[]{
        2130968641, 2130968916, 2130968917, 2130968918, 2130969222, 2130969276, 2130969287, 2130969373,
        2130969382, 2130969394, 2130969483, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549,
        2130969711, 2130969712, 2130969713};

    public static final int[] STYLEABLE_96 = new int[]{16843126, 16843465, 2130969397};

    public static final int[] STYLEABLE_97 = new int[]{2130969559};

    /**
     * Five entries: two below 17,000,000 at positions 0 and 1, then three larger ids.
     */
    public static final int[] STYLEABLE_98 = new int[]{16842972, 16843551, 2130969190, 2130969368,
            2130969753};

    /**
     * Its one id, 2130969269, is at position 1 of STYLEABLE_30 but at 0 here.
     */
    public static final int[] STYLEABLE_99 = new int[]{2130969269};

    public static final int[] STYLEABLE_100 = new int[]{2130969336, 2130969744};

    public static final int[] STYLEABLE_101 = new int[]{2130969400, 2130969406};

    /**
     * 12 ids; the three below 17,000,000 are at positions 0 to 2.
     */
    public static final int[] STYLEABLE_102 = new int[]{
        16842948, 16842987, 16842993, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009,
        2130969150, 2130969480, 2130969540, 2130969552};

    public static final int[] STYLEABLE_103 = new int[]{2130969105};

    public static final int[] STYLEABLE_104 = new int[]{2130968679};

    /**
     * 17 ids at positions 0 to 16. 16843296 at position 2 is the sole entry of STYLEABLE_67.
     */
    public static final int[] STYLEABLE_105 = new int[]{
        16842970, 16843039, 16843296, 16843364, 2130968786, 2130968825, 2130968890, 2130969050,
        2130969086, 2130969147, 2130969461, 2130969462, 2130969498, 2130969499, 2130969573, 2130969582,
        2130969754};

    public static final int[] STYLEABLE_106 = new int[]{
        2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968859, 2130968860, 2130968861,
        2130968862, 2130968863};

    /**
     * 11 ids. 2130968841 is at position 0 here but at position 8 in STYLEABLE_25, which also holds
     * several of the ids that follow it here.
     */
    public static final int[] STYLEABLE_107 = new int[]{
        2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130969510,
        2130969513, 2130969568, 2130969569};

    /**
     * 22 ids: five below 17,000,000 at positions 0 to 4, then 17 larger ones at positions 5 to 21.
     */
    public static final int[] STYLEABLE_108 = new int[]{
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969053, 2130969054, 2130969143, 2130969144,
        2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969681, 2130969682, 2130969683,
        2130969687, 2130969716, 2130969717, 2130969718, 2130969720};

    public static final int[] STYLEABLE_109 = new int[]{2130969537, 2130969538, 2130969539};

    public static final int[] STYLEABLE_110 = new int[]{
        16843039, 2130968612, 2130968634, 2130968656, 2130968659, 2130968660, 2130968938, 2130969277};

    public static final int[] STYLEABLE_111 = new int[]{16842930, 16843126, 16843131, 16843362,
            2130969435};

    /**
     * 2130968832 is at position 1 here and at position 0 in STYLEABLE_128.
     */
    public static final int[] STYLEABLE_112 = new int[]{16842960, 2130968832};

    /**
     * Identical in content and order to STYLEABLE_8, but a separate array object.
     */
    public static final int[] STYLEABLE_113 = new int[]{
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * One id, 16843161, which is also the first entry of STYLEABLE_10.
     */
    public static final int[] STYLEABLE_114 = new int[]{16843161};

    public static final int[] STYLEABLE_115 = new int[]{2130968891};

    public static final int[] STYLEABLE_116 = new int[]{
        16843044, 16843045, 16843074, 2130969524, 2130969544, 2130969587, 2130969588, 2130969592,
        2130969678, 2130969679, 2130969680, 2130969715, 2130969722, 2130969723};

    /**
     * Its one id, 2130969740, is the second entry of both STYLEABLE_73 and STYLEABLE_75.
     */
    public static final int[] STYLEABLE_117 = new int[]{2130969740};

    public static final int[] STYLEABLE_118 = new int[]{16842754, 16842994, 16843087};

    /**
     * 26 ids, all above 2,130,000,000; valid positions are 0 to 25.
     */
    public static final int[] STYLEABLE_119 = new int[]{
        2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602,
        2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610,
        2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969619,
        2130969620, 2130969621};

    /**
     * 16 ids: twelve below 17,000,000 at positions 0 to 11, then four larger ones.
     */
    public static final int[] STYLEABLE_120 = new int[]{
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969033, 2130969042, 2130969626, 2130969660};

    public static final int[] STYLEABLE_121 = new int[]{2130969658};

    /**
     * Exactly 65 ids, so positions run 0 to 64. This is the only array sized to hold INDEX_193's
     * value of 64 as its last entry.
     */
    public static final int[] STYLEABLE_122 = new int[]{
        16842766, 16842906, 16843039, 16843071, 16843088, 2130968692, 2130968693, 2130968694, 2130968695,
        2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968865,
        2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968946, 2130968947, 2130968948,
        2130968949, 2130968950, 2130968951, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
        2130968962, 2130968963, 2130968966, 2130969057, 2130969058, 2130969059, 2130969060, 2130969067,
        2130969068, 2130969069, 2130969070, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415,
        2130969425, 2130969426, 2130969427, 2130969447, 2130969448, 2130969449, 2130969510, 2130969513,
        2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969579, 2130969580, 2130969581};

    public static final int[] STYLEABLE_123 = new int[]{16842804, 2130968952, 2130968953};

    /**
     * 30 ids; valid positions are 0 to 29.
     */
    public static final int[] STYLEABLE_124 = new int[]{
        16842927, 16843072, 2130968711, 2130968794, 2130968795, 2130968835, 2130968836, 2130968837,
        2130968838, 2130968839, 2130968840, 2130969241, 2130969242, 2130969278, 2130969291, 2130969375,
        2130969376, 2130969435, 2130969574, 2130969576, 2130969577, 2130969691, 2130969695, 2130969696,
        2130969697, 2130969698, 2130969699, 2130969700, 2130969701, 2130969702};

    public static final int[] STYLEABLE_125 = new int[]{
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968659};

    /**
     * 12 ids: eleven below 17,000,000 at positions 0 to 10, then 2130969724 at 11.
     */
    public static final int[] STYLEABLE_126 = new int[]{
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130969724};

    /**
     * 11 ids; valid positions are 0 to 10.
     */
    public static final int[] STYLEABLE_127 = new int[]{
        16842960, 2130968648, 2130968828, 2130968829, 2130968933, 2130969149, 2130969365, 2130969416,
        2130969553, 2130969725, 2130969727};

    public static final int[] STYLEABLE_128 = new int[]{2130968832, 2130969474, 2130969475, 2130969476,
            2130969477};

    public static final int[] STYLEABLE_129 = new int[]{16842752, 16842970, 2130969402, 2130969405,
            2130969670};

    /**
     * 2130968659 and 2130968660 sit at positions 1 and 2, as in STYLEABLE_45.
     */
    public static final int[] STYLEABLE_130 = new int[]{16842964, 2130968659, 2130968660};

    /**
     * Its one id, 16842948, also opens STYLEABLE_35, STYLEABLE_36, STYLEABLE_38 and STYLEABLE_60.
     */
    public static final int[] STYLEABLE_131 = new int[]{16842948};

    /**
     * Three ids below 17,000,000; valid positions are 0 to 2.
     */
    public static final int[] STYLEABLE_132 = new int[]{16842960, 16842994, 16842995};
}
