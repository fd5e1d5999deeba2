/*
 * Static holder whose class initializer passes 175 integer ids to ColorKeyRegistry.of in 35 groups
 * of five and keeps none of the results. Only what those calls do inside ColorKeyRegistry lasts.
 * The class is abstract and declares no methods.
 */
package app.color;

import app.util.ColorKeyRegistry;

public abstract class ColorKeys {
    /**
     * NONE is assigned in the static block rather than at its declaration, so it is not a
     * compile-time constant: reading ColorKeys.NONE from other code initializes the class and runs
     * every registration below.
     */
    public static final int NONE;

    static {
        NONE = 0;
        // Each group of five is passed in the order written. The ids mostly climb from 983040, but
        // several groups take values from later in the range, so regrouping or sorting them
        // changes which ids share a call.
        ColorKeyRegistry.of(983040, 983041, 983042, 983043, 983044);
        ColorKeyRegistry.of(983045, 983046, 983047, 983048, 983049);
        ColorKeyRegistry.of(983050, 983051, 983052, 983053, 983054);
        ColorKeyRegistry.of(983055, 983056, 983057, 983058, 983059);
        ColorKeyRegistry.of(983060, 983061, 983062, 983063, 983064);
        ColorKeyRegistry.of(983065, 983066, 983067, 983068, 983069);
        ColorKeyRegistry.of(983070, 983099, 983071, 983072, 983073);
        ColorKeyRegistry.of(983074, 983075, 983076, 983077, 983078);
        ColorKeyRegistry.of(983079, 983080, 983081, 983082, 983083);
        ColorKeyRegistry.of(983084, 983085, 983086, 983144, 983145);
        ColorKeyRegistry.of(983146, 983147, 983148, 983149, 983150);
        ColorKeyRegistry.of(983151, 983152, 983153, 983154, 983155);
        ColorKeyRegistry.of(983156, 983157, 983158, 983159, 983160);
        ColorKeyRegistry.of(983161, 983162, 983163, 983164, 983165);
        ColorKeyRegistry.of(983166, 983167, 983168, 983169, 983170);
        ColorKeyRegistry.of(983171, 983172, 983173, 983174, 983175);
        ColorKeyRegistry.of(983176, 983177, 983178, 983179, 983180);
        ColorKeyRegistry.of(983181, 983182, 983183, 983184, 983185);
        ColorKeyRegistry.of(983186, 983189, 983190, 983087, 983088);
        ColorKeyRegistry.of(983089, 983090, 983091, 983092, 983093);
        ColorKeyRegistry.of(983094, 983095, 983096, 983097, 983098);
        ColorKeyRegistry.of(983100, 983101, 983102, 983103, 983104);
        ColorKeyRegistry.of(983105, 983106, 983107, 983108, 983109);
        ColorKeyRegistry.of(983110, 983111, 983112, 983187, 983188);
        ColorKeyRegistry.of(983113, 983114, 983115, 983116, 983117);
        ColorKeyRegistry.of(983118, 983119, 983120, 983121, 983122);
        ColorKeyRegistry.of(983123, 983124, 983125, 983126, 983127);
        ColorKeyRegistry.of(983128, 983129, 983130, 983131, 983132);
        ColorKeyRegistry.of(983133, 983134, 983135, 983136, 983137);
        ColorKeyRegistry.of(983138, 983139, 983140, 983141, 983142);
        ColorKeyRegistry.of(983143, 983191, 983192, 983193, 983194);
        ColorKeyRegistry.of(983196, 983197, 983198, 983199, 983200);
        ColorKeyRegistry.of(983201, 983202, 983203, 983204, 983205);
        ColorKeyRegistry.of(983206, 983207, 983208, 983209, 983210);
        ColorKeyRegistry.of(983211, 983212, 983213, 983214, 983215);
    }
}
