/*
 * Lets the crew pick a kind of shop work before choosing who takes part. Each of the four shop
 * type buttons stores a CrewChoiceSource in preferences ("Mech" for the mechanic button,
 * "ShopPrep" for the prep, rain and snow loading buttons). Each one also adds a placeholder
 * PropertyInRoute with that type's name and code, then opens AdjustShopCrewActivity. Each one
 * calls finish, so Back from the crew screen skips this one. The return button only closes this
 * screen, and the adjust-crew button opens AdjustCrewActivity on top of it.
 */
package com.fensavik.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;

public class ChooseShopTypeActivity extends BaseRoutingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_shop_type);
        //hook in the return button
        final Button headerReturnButton = (Button) findViewById(R.id.headerReturn);
        headerReturnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving by this button adds no placeholder property, so the only one stored is
                // the one added before this screen opened.
                ChooseShopTypeActivity.this.finish();
            }
        });

        //click button to adjust the crew
        final Button adjustCrewButton = (Button) findViewById(R.id.adjust_crew);
        adjustCrewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustCrewActivity.class);
                // This button does not call finish, so Back from AdjustCrewActivity lands here
                // again with nothing chosen.
                startActivity(intent);
            }
        });

        final Button shopPrepButton = (Button) findViewById(R.id.shop_prep);
        shopPrepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PreferenceHelper.SetString(ChooseShopTypeActivity.this,"CrewChoiceSource","ShopPrep");
                //add in the shop work property
                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                // The three code fields ("shopprp" here) tell the kind of shop work apart, since
                // every placeholder has the budget "0" and the day "all".
                PropertyInRoute shopWork = new PropertyInRoute("Prep at Shop", "0", "Prep at Shop", "shopprp", "shopprp", "shopprp", "all", "0", "");
                // The placeholder is stored before the crew screen starts, so it is already in the
                // database when that screen opens.
                db.addProperty(shopWork);
                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                // Finishing here keeps this choice screen off the back stack once a shop type is
                // picked.
                ChooseShopTypeActivity.this.finish();
            }
        });

        final Button shopRain = (Button) findViewById(R.id.shop_rain);
        shopRain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rain work shares the "ShopPrep" source with shop prep; the two differ only in
                // the placeholder's name and code.
                PreferenceHelper.SetString(ChooseShopTypeActivity.this,"CrewChoiceSource","ShopPrep");
                //add in the shop work property
                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                // The code "shop" matches the "Shop Work" placeholder that the begin-day screen
                // adds before opening this one.
                PropertyInRoute shopWork = new PropertyInRoute("Shop Rain - Clean", "0", "Shop Rain - Clean", "shop", "shop", "shop", "all", "0", "");
                db.addProperty(shopWork);
                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                ChooseShopTypeActivity.this.finish();
            }
        });

        final Button shopMechanic = (Button) findViewById(R.id.shop_mechanic);
        shopMechanic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mechanic button is the only one here that stores "Mech" rather than
                // "ShopPrep".
                PreferenceHelper.SetString(ChooseShopTypeActivity.this,"CrewChoiceSource","Mech");
                //add in the shop work property
                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                PropertyInRoute shopWork = new PropertyInRoute("Shop Mechanic", "0", "Shop Mechanic", "mech", "mech", "mech", "all", "0", "");
                db.addProperty(shopWork);
                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                ChooseShopTypeActivity.this.finish();
            }
        });

        final Button shopSnowLoad = (Button) findViewById(R.id.shop_snowload);
        shopSnowLoad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PreferenceHelper.SetString(ChooseShopTypeActivity.this,"CrewChoiceSource","ShopPrep");
                //add in the shop work property
                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                // Snow loading is told apart from prep and rain by its name and its "snwld" code,
                // since its CrewChoiceSource is "ShopPrep" like theirs.
                PropertyInRoute shopWork = new PropertyInRoute("Snow Loading", "0", "Snow Loading", "snwld", "snwld", "snwld", "all", "0", "");
                db.addProperty(shopWork);
                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                // As with the other shop types, finishing after starting the crew screen means
                // Back does not return to this choice.
                ChooseShopTypeActivity.this.finish();
            }
        });
    }
}
