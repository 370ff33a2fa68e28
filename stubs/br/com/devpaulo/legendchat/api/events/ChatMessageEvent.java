// Stand-in for the Legendchat plugin's ChatMessageEvent.
package br.com.devpaulo.legendchat.api.events;

import org.bukkit.event.Event;

public class ChatMessageEvent extends Event {
}
