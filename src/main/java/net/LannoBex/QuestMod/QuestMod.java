package net.LannoBex.QuestMod;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Supplier;

import net.LannoBex.QuestMod.ai.ModContextScanner;
import net.LannoBex.QuestMod.client.ClientEvents;
import net.LannoBex.QuestMod.client.ClientSetup;
import net.LannoBex.QuestMod.menu.QuestMenu;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * Główna klasa moda, która inicjalizuje wszystkie kluczowe systemy
 * i rejestruje komponenty, takie jak komendy, konfiguracje i zdarzenia.
 */
@Mod(QuestMod.MODID)
public class QuestMod {

    /**
     * Unikalne ID moda używane w całym kodzie.
     */
    public static final String MODID = "questtapestry";
    /**
     * Logger do wyświetlania informacji i błędów w konsoli.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Rejestr "załączników" do graczy. Pozwala nam przechowywać dane o ich postępie przy zadaniach.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /**
     * Rejestr dla nowych typów interfejsów menu (np. naszego menu zadań).
     */
    private static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MODID);

    /**
     * Rejestrujemy nasze nowe menu pod nazwą "quest_menu".
     */
    public static final Supplier<MenuType<QuestMenu>> QUEST_MENU = MENU_TYPES.register("quest_menu",
            () -> new MenuType<>((IContainerFactory<QuestMenu>) QuestMenu::new, FeatureFlags.VANILLA_SET));

    //Definicja AttachmentType
    /**
     * Definicja "zbiornika" na dane gracza.
     * Każdy gracz w grze ma swoj własny obiekt klasy PlayerQuests, przechowujący jego postępy.
     * NeoForge sam zarządza zapisywaniem tych danych do pliku świata i ich wczytywaniem.
     */
    public static final Supplier<AttachmentType<PlayerQuests>> PLAYER_QUESTS = ATTACHMENT_TYPES.register(
            "player_quests",
            // Sposób tworzenia obiektu
            () -> AttachmentType.builder(holder -> new PlayerQuests())
                    // Sposób serializacji
                    .serialize(RecordCodecBuilder.mapCodec(instance -> instance.group(
                            Codec.STRING.listOf().fieldOf("claimable_quests").xmap(HashSet::new, ArrayList::new).forGetter(PlayerQuests::getClaimableQuests),
                            Codec.STRING.listOf().fieldOf("completed_quests").xmap(HashSet::new, ArrayList::new).forGetter(PlayerQuests::getCompletedQuests),
                            Codec.STRING.listOf().fieldOf("notified_quests").xmap(HashSet::new, ArrayList::new).forGetter(PlayerQuests::getNotifiedQuests),
                            Codec.unboundedMap(Codec.STRING, Codec.INT).fieldOf("progress_counters")
                                    .orElse(new HashMap<>()).forGetter(PlayerQuests::getProgressCounters)
                    ).apply(instance, (claimable, completed, notified, progress) -> new PlayerQuests(claimable, completed, notified, progress))))
                    // Ta flaga gwarantuje, że dane zostaną skopiowane na nowo przy śmierci gracza.
                    .copyOnDeath()
                    .build()
    );

    /**
     * Konstruktor moda. Jest to pierwszy kod, który uruchamia się przy ładowaniu moda.
     * Rejestruje całą resztę komponentów.
     */
    public QuestMod(IEventBus modEventBus, ModContainer modContainer) {

        // 1. Rejestrujemy zdarzenie, które uruchamia się po załadowaniu podstawowych zasobów gry.
        modEventBus.addListener(this::commonSetup);

        // 2. Mówimy grze, aby obsługiwała zdarzenia zdefiniowane w tej klasie (np. start/stop serwera).
        NeoForge.EVENT_BUS.register(this);

        // 3. Aktywujemy wszystkie nasze rejestry ("załączników", menu, pakietów sieciowych).
        ATTACHMENT_TYPES.register(modEventBus);
        // RegisterCommandsEvent is fired on the game bus, so this listener goes on
        // NeoForge.EVENT_BUS rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(this::onCommandsRegister);
        MENU_TYPES.register(modEventBus);
        PacketHandler.register(modEventBus);

        // 4. Rejestrujemy nasze pliki konfiguracyjne.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ModConfigs.SPEC);
        // The server config holds AI_FEATURES_ENABLED, which QuestManager.claimReward reads before
        // starting quest generation.
        modContainer.registerConfig(ModConfig.Type.SERVER, ModServerConfigs.SPEC);

        // Registering the class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(ModEvents.class); //Rejestruje eventy na event busie gry

        // 5. Bezpiecznie rejestrujemy tylko te rzeczy, które mają sens na danej stronie (klient/serwer).
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            // These registrations run only on the client distribution, so client-only screen and
            // event classes are not loaded on a dedicated server.
            modEventBus.addListener(ClientSetup::onRegisterMenuScreens);
            // Rejestrujemy zdarzenia klienckie.
            NeoForge.EVENT_BUS.register(ClientEvents.class);
        }
    }

    /**
     * Zdarzenie uruchamiane na początku każdej strony (klient i serwer) po wczytaniu podstawowych zasobów.
     * Idealne miejsce na operacje odkładane do kolejki.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork: "Wykonaj tę operację bezpiecznie, gdy wszystko inne się załaduje".
        event.enqueueWork(QuestRegistry::loadBaseQuests);

        // Unlike loadBaseQuests, the registry scan is not enqueued. It runs directly inside the
        // setup event rather than in the deferred work queue.
        ModContextScanner.scanGameRegistries();
    }

    /**
     * Ta metoda jest automatycznie wywoływana przez NeoForge, gdy serwer jest gotowy
     * na rejestrację komend. Wysyłamy to zdarzenie do naszego statycznego rejestratora.
     */
    private void onCommandsRegister(final RegisterCommandsEvent event) {
        // The dispatcher comes from the event, so commands are registered again each time the
        // event fires.
        ModCommands.register(event.getDispatcher());
        LOGGER.info("Rejestrowanie komend dla moda: " + MODID);
    }

    /**
     * Ta metoda zostanie wywołana, gdy serwer zacznie się ładować, ale jeszcze NIE jest gotów na grę.
     * Idealne miejsce na wczytanie danych specyficznych dla świata, takiego jak nasze zadania.
     */
    @SubscribeEvent
    public void onServerStarting(final ServerStartingEvent event) {
        // Wczytaj zadania danego świata.
        QuestRegistry.loadWorldQuests(event.getServer());
    }

    /**
     * Ta metoda zostanie wywołana, gdy serwer jest zamykany.
     * Pozwala nam to na posprzątanie zasobów.
     */
    @SubscribeEvent
    public void onServerStopping(final ServerStoppingEvent event) {
        // Wyczyść zadania z poprzedniego świata, aby były gotowe dla następnego.
        QuestRegistry.clearWorldQuests();
    }
}
