/*
 * Maps fixed Spanish interface strings to English, and a few English labels to Spanish, using
 * exact String switches with no state shared between calls. translateWeekday and
 * translateToSpanish report a miss with the literal "NONE", while translateToEnglish and
 * translateAction return their input unchanged on a miss. The two Spanish-to-English methods run a
 * whole-string switch first and then substring checks that replace any switch result. Every method
 * throws NullPointerException on a null argument, because switching on a null String, or calling
 * toLowerCase on one, does so.
 */
package app.ui;

/**
 * No method reads any field, so one instance can serve any number of calls in any order.
 */
public class DayAndLabelTranslator {

    //**************************************************************************************
    // DECLARED VARIABLES
    //**************************************************************************************
    String tag = "RIDEHELPER_TRANSLATOR";


    /**
     * This method translates a Spanish day name to its English counterpart for needed text replacements
     * @param day the day to be translated
     * @return NONE if neither day, else the localResult
     */
    public String translateWeekday(String day){
        // Every branch, default included, assigns this variable, so the return below compiles
        // without an initial value.
        String localResult;
        // Matching is exact and case-sensitive on lowercase, accented names: "miércoles" gives
        // "Wednesday", but "Miércoles", or "miercoles" without the accent, falls to default and
        // gives "NONE".
        switch(day){
            // The switch compares with String.equals, so surrounding spaces also cause a miss.
            case "lunes":
                localResult = "Monday";
                break;
            case "martes":
                localResult = "Tuesday";
                break;
            case "miércoles":
                localResult = "Wednesday";
                break;
            case "jueves":
                localResult = "Thursday";
                break;
            case "viernes":
                localResult = "Friday";
                break;
            case "sábado":
                localResult = "Saturday";
                break;
            case "domingo":
                localResult = "Sunday";
                break;
            // Any other text, including an empty string, lands here, so a caller detects a miss by
            // comparing with "NONE", not with null.
            default:
                localResult = "NONE";
                break;
        }
        return localResult;
    }


    /**
     * This method translates an English string to Spanish for the button's text
     * @param label the label to translate based on label
     * @return NONE if no translation, or localResult
     */
    public String translateToSpanish(String label){
        String localResult;
        // Lowercasing with the default locale lets "OK" and "Save" match, so "Save" gives
        // "guardar". Every Spanish result is lowercase, whatever the case of the input.
        switch(label.toLowerCase()){
            case "ok":
                // Going back, translateToEnglish maps "aceptar" to "accept" rather than "ok", so
                // this pair does not return to its starting text.
                localResult = "aceptar";
                break;
            case "save":
                localResult = "guardar";
                break;
            case "sign off after last ride":
                // Both sign-off strings return to their starting text: translateToEnglish maps
                // each Spanish result back to the same lowercase English text.
                localResult = "cerrar sesión después del último viaje";
                break;
            case "sign off after completing your last ride?":
                localResult = "¿quieres cerrar sesión después de terminar tu último viaje?";
                break;
            // A miss returns "NONE" here, unlike the pass-through used by translateToEnglish.
            default:
                localResult = "NONE";
        }
        return localResult;
    }


    /**
     * This method translates a Spanish string to English for the button's text
     * @param label the label to translate based on label
     * @return the translation, or label if there is none
     */
    public String translateToEnglish(String label){
        //Set up a default result
        String result = "";

        // Nothing is lowercased here, so only lowercase Spanish matches. "Ganancias" with a
        // capital skips the switch and, with no substring hit, comes back unchanged.
        switch(label){
            case "confirma que llegaste":
                result = "confirm arrival";
                break;
            // Two source texts share one result: "llegada a la" and "deja a" both give "dropoff",
            // but only when the whole label equals one of them.
            case "llegada a la":
            case "deja a":
                result = "dropoff";
                break;
            case "aceptar":
                result = "accept";
                break;
            case "ganancias":
                result = "earnings";
                break;
            case "viajes disponibles":
                result = "available trips";
                break;
            case "viajes programados":
                result = "scheduled pickups";
                break;
            case "cambio a navegación en":
                result = "switch to nav in";
                break;
            case "min de distancia":
                result = "min away";
                break;
            case "salir":
                result = "exit";
                break;
            case "bonos incluidos":
                result = "bonus included";
                break;
            case "activado":
                result = "on";
                break;
            case "desactivado":
                result = "off";
                break;
            case "hoy":
                result = "today";
                break;
            case "consultar planificador semanal":
                result = "weekly planner";
                break;
            case "pasajero notificado":
                result = "notified passenger";
                break;
            case "a 2 minutos pasajero":
                result = "2 minutes passenger";
                break;
            case "notificación enviada":
                result = "notification sent";
                break;
            case "cancelar viaje":
                result = "cancel ride";
                break;
            case "1 min pasajero":
                result = "1 minute passenger";
                break;
            case "toca cuando llegues por":
                result = "tap to arrive";
                break;
            case "es hora de salir":
                result = "time to go";
                break;
            case "buscando tu próximo viaje":
                result = "looking for your next trip";
                break;
            case "último viaje":
                result = "last ride";
                break;
            case "desliza hacia abajo en cualquier parte del panel para colapsar":
                result = "slide down anywhere on the panel to collapse";
                break;
            case "mis viajes":
                result = "my trips";
                break;
            case "la tarifa del viaje incluye el tiempo de espera":
                result = "includes wait time";
                break;
            case "ganancias de viaje":
                result = "ride earnings";
                break;
            case "ver el historial de pagos":
                result = "see payout history";
                break;
            case "objetivo semanal":
                result = "weekly goal";
                break;
            case "cerrar sesión después del último viaje":
                result = "sign off after last ride";
                break;
            case "¿quieres cerrar sesión después de terminar tu último viaje?":
                result = "sign off after completing your last ride?";
                break;

            // The empty default leaves result as "", which the final return treats as no
            // translation. No mapped value is empty, so a hit is never mistaken for a miss.
            default:

        }

        //Partial matches override the exact match
        if(label.contains("esto afecta tu nivel de aceptación")){
            // The checks run in order and the first substring found wins. A label holding both
            // "llegada para" and "recoge a" gives "arrive for passenger".
            result = "ride request declined";
        } else if(label.contains("llegada para")) {
            result = "arrive for passenger";
        } else if(label.contains("recoge a")) {
            result = "pick up passenger";
        } else if(label.contains("llegada a la(s)")) {
            // This needs the literal "(s)": "llegada a la(s) 10:30" matches here, while a bare
            // "llegada a la" has no "(s)" and keeps the "dropoff" that the switch gave it.
            result = "drop-off passenger";
        } else if(label.contains("pedidos de viaje rechazados")) {
            // This phrase and the first check both give "ride request declined".
            result = "ride request declined";
        } else if(label.contains("¿llegaste a")) {
            // Example: "¿llegaste a tu destino?" misses every switch case, so this check alone
            // supplies "have you arrived at address".
            result = "have you arrived at address";
        } else if(label.contains("llegará pronto")) {
            result = "passenger will arrive soon";
        } else if(label.contains("perdiste un pedido")) {
            result = "you missed a request";
        }

        //Return original label if needed
        return result.equals("") ? label : result;
    }


    /**
     * This method translates a Spanish action or status text to English
     * @param action the text to translate
     * @return the translation, or action if there is none
     */
    public String translateAction(String action){
        // As in translateToEnglish, an empty string marks no match. The switch below has no
        // default, so unmatched text leaves it empty.
        String result = "";
        // Exact, case-sensitive lookup over a table separate from translateToEnglish. "ganancias"
        // appears in both and gives "earnings" either way.
        switch (action) {
            case "perfil":
                result = "profile";
                break;
            case "estás conectado":
                result = "you're online";
                break;
            case "estás desconectado":
                result = "you're offline";
                break;
            case "estás en una zona ocupada":
                result = "you're in a busy area";
                break;
            case "detalles de ganancias":
                result = "earnings details";
                break;
            case "ver próximas promociones":
                result = "see upcoming promotions";
                break;
            case "cobrando por tiempo de espera":
                result = "charging for waiting time";
                break;
            case "entrega":
                result = "delivery";
                break;
            case "comida":
                result = "food";
                break;
            case "ajustar":
                result = "adjust";
                break;
            case "rechazar":
                result = "decline";
                break;
            case "disponible para la mayoría de los viajes":
                result = "open to most trips";
                break;
            case "disponible para pocos viajes":
                result = "open to few trips";
                break;
            case "no es posible desconectarse":
                result = "can not disconnect";
                break;
            // Grouped cases are aliases: "desconectarme" and "desconectarse" both give "go
            // offline". The same pattern serves the two go-online phrasings and the three
            // requests-stopped phrasings below.
            case "desconectarme":
            case "desconectarse":
                result = "go offline";
                break;
            case "restablecer":
                result = "reset";
                break;
            // Only "si" without an accent matches, so "sí, conectarme" comes back unchanged.
            case "si, ve en linea":
            case "si, conectarme":
                result = "yes, go online";
                break;
            case "no, gracias":
                result = "no thanks";
                break;
            case "no, mantente fuera de línea":
                result = "no, stay offline";
                break;
            case "llegué":
                // This is the only value here that ends in a period, and it begins with a
                // lowercase "i".
                result = "i have arrived.";
                break;
            case "detener nuevos pedidos":
                result = "stop new requests";
                break;
            case "haz el pedido y paga":
                result = "order and pay";
                break;
            case "cuenta":
                result = "account";
                break;
            case "ayuda":
                result = "help";
                break;
            case "iniciar entrega":
                result = "start delivery";
                break;
            case "preferencias de conducción":
                result = "driving preferences";
                break;
            case "aumento mínimo":
                result = "minimum surge";
                break;
            case "conjunto de destino":
                result = "destination set";
                break;
            case "ganancias":
                result = "earnings";
                break;
            case "para ti":
                result = "for you";
                break;
            case "ver tiempo de conducción":
                result = "see driving time";
                break;
            case "hoja de ruta":
                result = "waybill";
                break;
            case "se notificó al usuario":
                result = "rider notified";
                break;
            case "¿aún aceptas pedidos?":
                result = "still accepting requests?";
                break;
            case "esperando al usuario":
                result = "waiting for rider";
                break;
            case "buscando viajes":
                result = "finding trips";
                break;
            case "espere viajes pronto":
                result = "expect trips soon";
                break;
            case "más tarde hoy":
                result = "later today";
                break;
            case "calificar usuario":
                result = "rate rider";
                break;
            case "¿cómo calificarías al usuario?":
                result = "how was your rider?";
                break;
            case "agenda de viajes":
                result = "trip planner";
                break;
            case "iniciar":
                result = "go";
                break;
            case "guardar":
                result = "save";
                break;
            case "solicitudes detenidas":
            case "órdenes detenidas":
            case "pedidos detenido":
                result = "requests stopped";
                break;
            // The ellipsis is the single "…" character, so text typed with three periods does not
            // match and passes through untranslated.
            case "escribe el mensaje…":
                result = "type your message…";
                break;
            case "su vehículo no está permitido operar":
                result = "your vehicle is not allowed to operate";
                break;
            // "completar" gives "dropoff", the same text translateToEnglish gives for "llegada a
            // la" and "deja a".
            case "completar":
                result = "dropoff";
                break;
            case "transferir":
                result = "cash out";
                break;
            case "preferencias en":
                result = "preferences on";
                break;
            case "en camino a la primera parada":
                result = "en route to first stop";
                break;
            case "en camino a la última parada":
                result = "en route to last stop";
                break;
        }


        // These substring checks run after the switch and replace its result. "llegando por" is
        // tested first, so text containing both phrases gives "picking up passenger".
        if(action.contains("llegando por")){
            result = "picking up passenger";
        } else if(action.contains("llegando al destino de")) {
            result = "dropping off passenger";
        }

        // An empty result means neither the switch nor a substring check matched, so the original
        // text is returned with its own case.
        return result.equals("") ? action : result;
    }
}
