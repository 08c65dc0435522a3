/*
 * Sorts agents by their numeric OS type. A null agent, or a type outside the listed cases, makes
 * both checks return false.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.Agent;

public class AgentTypes {
    public static boolean isDesktopAgent(Agent agent) {
        boolean result = false;
        if(agent != null){
            // desktop OS types
            switch (agent.getOsType()){
                // The four cases fall through to one shared assignment, and any other value leaves
                // result false.
                case 20:
                case 30:
                case 10:
                case 0:
                    result = true;
            }
        }
        return result;
    }

    public static boolean isWebAgent(Agent agent) {
        boolean result = false;
        if(agent != null){
            // web OS type
            switch (agent.getOsType()){
                case 100:
                    result = true;
            }
        }
        return result;
    }
}
